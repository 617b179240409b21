package net.talbebex.mobile.lib.reporting;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Base feature of an error reporter. The goal of an errorreporter is to get informed about crashes and exceptions
 * occurring while using the app.
 */
public interface ErrorReporter {

    /**
     * Put further custom data in the current context.
     *
     * @param  key   - Key of the data part.
     * @param  value - Value of the data part.
     */
    public void putCustomData(String key, String value);

    /**
     * Remove custom report data for current context.
     *
     * @param  key - Key for the data part that shall be removed.
     */
    public void removeCustomData(String key);

    /**
     * Clear custom report data for current context.
     */
    public void clearCustomData();

    /**
     * Reports the given Exception together with the additional data.
     *
     * @param  ex             - Exception for crash reporting.
     * @param  additionalData - Additional {@link java.util.Map} that holds the custom report data keys and values
     */
    public void handleException(@Nullable Exception ex, @Nullable Map<String, String> additionalData);

    /**
     * Silently reports the given Exception together with the additional data.
     *
     * @param  ex             - Exception for crash reporting.
     * @param  additionalData - Additional {@link java.util.Map} that holds the custom report data keys and values
     */
    public void handleSilentException(@Nullable Exception ex, @Nullable Map<String, String> additionalData);
}
