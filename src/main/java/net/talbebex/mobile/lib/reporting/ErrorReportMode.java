package net.talbebex.mobile.lib.reporting;

/**
 * Enumeration class for selecting the appropriate Error reporting mode of the errorreporter.
 */
public enum ErrorReportMode {

    /**
     * SILENT and TOAST are matched explicitly by AcraErrorReporter. Other values use its dialog
     * configuration.
     */
    DISABLED,
    DIALOG,
    TOAST,
    SILENT
}
