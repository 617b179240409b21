/*
 * Logs reported exceptions at error level to the Android log, tagged with the class name, rather
 * than sending them anywhere. Custom data set through put, remove and clear is kept in one map and
 * appended to every logged message.
 */
package net.talbebex.mobile.lib.reporting;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of the {@link ErrorReporter} that simply logs exceptions.
 *
 * @see  ErrorReporter
 */
public class LoggingErrorReporter implements ErrorReporter {

    /**
     * ConcurrentHashMap rejects null keys and values with a NullPointerException, and its entry
     * order is not fixed, so the data lines may be logged in any order.
     */
    private Map<String, String> customData = new ConcurrentHashMap<>();

    @Override
    public void putCustomData(String key, String value) {

        customData.put(key, value);
    }


    @Override
    public void removeCustomData(String key) {

        customData.remove(key);
    }


    @Override
    public void clearCustomData() {

        customData.clear();
    }


    @Override
    public void handleException(@Nullable Exception ex, @Nullable Map<String, String> unused) {

        Log.e(getClass().getName(), getExceptionMessage(), ex);
    }


    /**
     * Logs exactly as handleException does, so silent reports are not told apart in the output.
     */
    @Override
    public void handleSilentException(@Nullable Exception ex, @Nullable Map<String, String> unused) {

        Log.e(getClass().getName(), getExceptionMessage(), ex);
    }


    private String getExceptionMessage() {

        StringBuilder builder = new StringBuilder();
        builder.append("Logging reported Exception!\n");

        // For one entry env=DEV the message reads "Logging reported Exception!\nAdditional
        // data:\nenv: DEV"; with no entries only the first line remains.
        if (!customData.isEmpty()) {
            builder.append("Additional data:");
            for (Map.Entry<String, String> entry : customData.entrySet()) {
                builder.append("\n");
                builder.append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }

        return builder.toString();
    }
}
