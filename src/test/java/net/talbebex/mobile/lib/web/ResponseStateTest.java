package net.talbebex.mobile.lib.web;

import static net.talbebex.mobile.lib.web.ResponseState.COMMUNICATION_ERROR;
import static net.talbebex.mobile.lib.web.ResponseState.NOT_FOUND;
import static net.talbebex.mobile.lib.web.ResponseState.SUCCESSFUL;
import static net.talbebex.mobile.lib.web.ResponseState.UNAUTHENTICATED;
import static net.talbebex.mobile.lib.web.ResponseState.byStatusCode;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResponseStateTest {

    @Test
    public void mapsStatusCodes() {
        assertEquals(SUCCESSFUL, byStatusCode(200));
        assertEquals(SUCCESSFUL, byStatusCode(299));
        assertEquals(COMMUNICATION_ERROR, byStatusCode(199));
        assertEquals(COMMUNICATION_ERROR, byStatusCode(300));
        assertEquals(COMMUNICATION_ERROR, byStatusCode(302));
        assertEquals(UNAUTHENTICATED, byStatusCode(401));
        assertEquals(UNAUTHENTICATED, byStatusCode(403));
        assertEquals(NOT_FOUND, byStatusCode(404));
        assertEquals(COMMUNICATION_ERROR, byStatusCode(400));
        assertEquals(COMMUNICATION_ERROR, byStatusCode(500));
    }
}
