package net.talbebex.mobile.lib;

/**
 * The backend environment an app runs against.
 */
public enum Environment {

    /**
     * The declaration order sets ordinal() and values(); reordering changes both.
     */
    DEV,
    TEST,
    STAGE,
    PROD
}
