package net.talbebex.mobile.lib.web.exception;

/**
 * Thrown when a web request can't be created for the configured service.
 */
public class HttpRequestException extends Exception {

    /**
     * The message is the only detail kept, with no cause attached.
     */
    public HttpRequestException(String detailMessage) {

        super(detailMessage);
    }
}
