package net.talbebex.mobile.lib.web;

/**
 * Outcome of a web request, from its status code or from the failure that stopped it.
 */
public enum ResponseState {

    SUCCESSFUL,
    UNAUTHENTICATED,
    COMMUNICATION_ERROR,
    NETWORK_ERROR,
    SERVICE_CREATION_ERROR,
    WRONG_CERTIFICATE_ERROR,
    NOT_FOUND;

    /**
     * Any 2xx is success, and 401 and 403 both count as unauthenticated. Every other code, 3xx and
     * 5xx included, is a communication error.
     */
    public static ResponseState byStatusCode(int statusCode) {

        if (statusCode >= 200 && statusCode < 300) {
            return SUCCESSFUL;
        } else if (statusCode == 401 || statusCode == 403) {
            return UNAUTHENTICATED;
        } else if (statusCode == 404) {
            return NOT_FOUND;
        } else {
            return COMMUNICATION_ERROR;
        }
    }
}
