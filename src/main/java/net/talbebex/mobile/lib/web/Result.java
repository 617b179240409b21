package net.talbebex.mobile.lib.web;

/**
 * What an {@link HttpRequestAsyncTask} hands to its listeners: the payload, the response it came
 * from (null when the request failed) and the state to check before the payload is used.
 */
public class Result<T> {

    private final T result;
    /**
     * Null when the request failed before a response arrived, as HttpRequestAsyncTask builds it.
     */
    private final Response<T> response;
    private final ResponseState state;

    public Result(T result, Response<T> response, ResponseState state) {

        this.result = result;
        this.response = response;
        this.state = state;
    }


    public T getResult() {

        return result;
    }


    public ResponseState getState() {

        return state;
    }
}
