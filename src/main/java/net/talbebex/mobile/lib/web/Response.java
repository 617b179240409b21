package net.talbebex.mobile.lib.web;

/**
 * The answer of a web request: its HTTP status code and, where the body could be read, its payload.
 */
public class Response<T> {

    private final int statusCode;
    /**
     * Null where the body couldn't be read. Check the status code before using it.
     */
    private final T payload;

    public Response(int statusCode, T payload) {

        this.statusCode = statusCode;
        this.payload = payload;
    }


    public T getPayload() {

        return payload;
    }


    public int getStatusCode() {

        return statusCode;
    }
}
