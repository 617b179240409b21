package net.talbebex.mobile.lib.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.talbebex.mobile.eris.BuildConfig;
import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.lib.base.BaseApplication;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}
