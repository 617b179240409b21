package net.talbebex.mobile.lib.reporting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import java.util.Map;

import net.talbebex.mobile.lib.Environment;
import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.base.BaseApplication;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

/**
 * Wrapper for the ACRA crash reporting. ACRA is configured and initialized in the constructor, depending on the given
 * {@link ErrorReportMode}.
 */
public class AcraErrorReporter implements ErrorReporter {

    /**
     * ACRA is configured once here. If building the configuration fails, ACRA stays uninitialised
     * and every method below only logs.
     */
    public AcraErrorReporter(BaseApplication context, ErrorReportMode mode) {

        try {
            ConfigurationBuilder config = new ConfigurationBuilder(context);

            // Reports are sent as JSON to an endpoint chosen by the application environment.
            config.setFormUri(getCrashReportUrl(context)).setReportType(HttpSender.Type.JSON);

            // SILENT and TOAST are matched explicitly. Any other mode gets the full dialog
            // configuration.
            if (mode == ErrorReportMode.SILENT) {
                config.setReportingInteractionMode(ReportingInteractionMode.SILENT);
            } else if (mode == ErrorReportMode.TOAST) {
                config.setReportingInteractionMode(ReportingInteractionMode.TOAST);
                config.setResToastText(R.string.crash_toast_text_only_toast);
            } else {
                config.setReportingInteractionMode(ReportingInteractionMode.DIALOG);
                config.setResToastText(R.string.crash_toast_text);
                config.setResDialogText(R.string.crash_dialog_text);
                config.setResDialogTitle(R.string.crash_dialog_title);
                config.setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
                config.setResDialogOkToast(R.string.crash_dialog_ok_toast);
                config.setResDialogPositiveButtonText(R.string.ok);
                config.setResDialogNegativeButtonText(android.R.string.no);
            }

            // Decoded at runtime and sent as HTTP basic auth credentials with each report.
            String login = new String(Base64.decode("YW5kcm9pZF9lcnJvcl9yZXBvcnRlcg==", Base64.NO_WRAP));
            config.setFormUriBasicAuthLogin(login);
            String password = new String(Base64.decode("UmWgy4V0sA4bAZbjY6Gid9wka6WsesmqyD==", Base64.NO_WRAP));
            config.setFormUriBasicAuthPassword(password);

            ACRAConfiguration reportConfig = config.build();

            ACRA.init(context, reportConfig);
            // Must come after ACRA.init, because putCustomData does nothing until ACRA is
            // initialised.
            putCustomData("android_environment", context.getEnvironment().name());
            putCustomData("android_app_name", context.getString(R.string.app_name));
        } catch (ACRAConfigurationException e) {
            Log.d(getClass().getName(), "Failed to init ACRA crash reports", e);
        }
    }


    @NonNull
    private String getCrashReportUrl(BaseApplication context) {

        // TEST and DEV use the test endpoint. Every other environment uses the production one.
        boolean devOrTest = (context.getEnvironment() == Environment.TEST)
            || (context.getEnvironment() == Environment.DEV);

        return devOrTest
            ? "https://crash-test.example/api/v1/reports/"
            : "https://crash.example/api/v1/reports/";
    }


    /**
     * Puts further custom data in the current Exception handling context. Overrides any value previously set for the
     * same key.
     *
     * @param  key   - Key under which the additional data will be reported. Every key can only hold one value and will
     *               be overwritten by a subsequent call.
     * @param  value - Data to be put into the current context.
     */
    @Override
    public void putCustomData(String key, String value) {

        // Calls made before initialisation are dropped with a debug log rather than throwing.
        if (!ACRA.isInitialised()) {
            Log.d(getClass().getName(), "Could not put custom data, as ACRA is not initialized!");
        } else {
            ACRA.getErrorReporter().putCustomData(key, value);
        }
    }


    /**
     * Remove custom report data for current context.
     *
     * @param  key - Key for the data part that shall be removed.
     */
    @Override
    public void removeCustomData(String key) {

        if (!ACRA.isInitialised()) {
            Log.d(getClass().getName(), "Could not remove custom data, as ACRA is not initialized!");
        } else {
            ACRA.getErrorReporter().removeCustomData(key);
        }
    }


    /**
     * Clear custom report data for current context.
     */
    @Override
    public void clearCustomData() {

        if (!ACRA.isInitialised()) {
            Log.d(getClass().getName(), "Could not clear custom data, as ACRA is not initialized!");
        } else {
            ACRA.getErrorReporter().clearCustomData();
        }
    }


    /**
     * Immediate start of error reporting for given Exception and additional data. The additional data is only added
     * for this report.
     *
     * @param  ex             - Exception for crash reporting.
     * @param  additionalData - Additional {@link java.util.Map} that holds the custom report data keys and values
     */
    @Override
    public void handleException(@Nullable Exception ex, @Nullable Map<String, String> additionalData) {

        if (!ACRA.isInitialised()) {
            Log.d(getClass().getName(), "Could not handle exception, as ACRA is not initialized!", ex);
        } else {
            // The extra data is added only around this one report and removed afterwards. A key
            // that is also set globally is therefore overwritten, then removed entirely.
            addAdditionalData(additionalData);
            ACRA.getErrorReporter().handleException(ex);
            removeAdditionalData(additionalData);
        }
    }


    /**
     * Immediate start of silent error reporting for given Exception and additional data. The additional data is only
     * added for this report.
     *
     * @param  ex             - Exception for crash reporting.
     * @param  additionalData - Additional {@link java.util.Map} that holds the custom report data keys and values
     */
    @Override
    public void handleSilentException(@Nullable Exception ex, @Nullable Map<String, String> additionalData) {

        if (!ACRA.isInitialised()) {
            Log.d(getClass().getName(), "Could not handle exception, as ACRA is not initialized!", ex);
        } else {
            addAdditionalData(additionalData);
            ACRA.getErrorReporter().handleSilentException(ex);
            removeAdditionalData(additionalData);
        }
    }


    /**
     * A null map adds nothing. Each entry overwrites any existing value under the same key.
     */
    private void addAdditionalData(Map<String, String> additionalData) {

        if (additionalData != null) {
            for (Map.Entry<String, String> customData : additionalData.entrySet()) {
                ACRA.getErrorReporter().putCustomData(customData.getKey(), customData.getValue());
            }
        }
    }


    /**
     * Removes every key in the map, including keys that existed before this report.
     */
    private void removeAdditionalData(Map<String, String> additionalData) {

        if (additionalData != null) {
            for (String customData : additionalData.keySet()) {
                ACRA.getErrorReporter().removeCustomData(customData);
            }
        }
    }
}
