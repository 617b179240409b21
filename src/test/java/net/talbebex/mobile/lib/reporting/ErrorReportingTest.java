package net.talbebex.mobile.lib.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import net.talbebex.mobile.eris.BuildConfig;
import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.lib.base.BaseApplication;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.file.ReportLocator;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportingTest {

    public static class DisabledReportingApplication extends ErisApplication {
        @Override
        public ErrorReportMode getErrorReportMode() {
            return ErrorReportMode.DISABLED;
        }
    }

    @Test
    public void erisStartsAcraSilentlyWithItsCustomData() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        assertTrue(app.getErrorReporter() instanceof AcraErrorReporter);
        assertTrue(ACRA.isInitialised());
        assertEquals(ReportingInteractionMode.SILENT, ACRA.getConfig().reportingInteractionMode());
        assertEquals(BuildConfig.ENVIRONMENT, ACRA.getErrorReporter().getCustomData("android_environment"));
        assertEquals("Eris", ACRA.getErrorReporter().getCustomData("android_app_name"));
    }

    @Test
    @Config(application = DisabledReportingApplication.class)
    public void disabledModeOnlyLogs() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        assertTrue(app.getErrorReporter() instanceof LoggingErrorReporter);
    }

    /**
     * ACRA is initialised once a process; its own sandbox gives it this test's application, as in a new process.
     */
    @Test
    @Config(instrumentedPackages = "org.acra")
    public void silentReportHoldsItsDataAndIsSent() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ReportLocator reports = new ReportLocator(app);

        app.getErrorReporter().handleSilentException(new IllegalStateException("Suche fehlgeschlagen"),
            Collections.singletonMap("search_terminal", "CTA"));

        File[] written = reports.getUnapprovedReports();
        assertEquals(1, written.length);
        String report = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("java.lang.IllegalStateException: Suche fehlgeschlagen"));
        assertTrue(report.contains("\"search_terminal\":\"CTA\""));
        assertNull(ACRA.getErrorReporter().getCustomData("search_terminal"));

        // the sender runs on its worker thread, approves the report and stops itself; the crash server can't be
        // reached here, so the report stays
        Intent sending = shadowOf(app).getNextStartedService();
        assertEquals(SenderService.class.getName(), sending.getComponent().getClassName());
        assertEquals(app.getPackageName() + ":acra",
            app.getPackageManager().getServiceInfo(sending.getComponent(), 0).processName);
        SenderService sender = Robolectric.buildService(SenderService.class, sending).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 30000;
        while (!shadowOf(sender).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(sender).isStoppedBySelf());
        assertEquals(1, reports.getApprovedReports().length);
    }
}
