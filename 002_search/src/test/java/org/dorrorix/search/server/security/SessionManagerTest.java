/*
 * Tests SessionManager against dynamic-proxy servlet objects. The response proxy records every
 * Cookie it is handed in the cookies list. The request proxy answers getScheme with the given
 * scheme and every other method with the given cookies. The tests cover expiry by rewriting the
 * private last-use map through reflection, validation and removal by the SearchLogSID cookie, and
 * the Secure flag and https check that allow.http.login controls.
 */
package org.dorrorix.search.server.security;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.dorrorix.search.client.rpc.InvalidSessionIdException;

public class SessionManagerTest extends TestCase {

    private final List<Cookie> cookies = new ArrayList<Cookie>();

    private HttpServletResponse response() {
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> cookies.add((Cookie) args[0]));
    }

    private static HttpServletRequest request(String scheme, Cookie... cookies) {
        return (HttpServletRequest) Proxy.newProxyInstance(SessionManagerTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> "getScheme".equals(method.getName()) ? scheme : cookies);
    }

    private static void assertRefused(String message, HttpServletRequest request) {
        try {
            SessionManager.validate(request);
            fail(message);
        } catch (InvalidSessionIdException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public void testExpiredSessionsAreRemoved() throws Exception {
        String sessionId = SessionManager.addSession(response());
        String idle = SessionManager.addSession(response());
        Field lastUse = SessionManager.class.getDeclaredField("mapSessionIdToLastUse");
        lastUse.setAccessible(true);
        for (String expired : List.of(sessionId, idle)) {
            ((Map<String, Long>) lastUse.get(null)).put(expired,
                    System.currentTimeMillis() - SessionManager.EXPIRE_TIME - 1000);
        }

        // Validating the idle session already removes it, so the sweep below reports only
        // sessionId.
        assertRefused("Session expired", request("https", new Cookie("SearchLogSID", idle)));
        assertEquals(List.of(sessionId), SessionManager.removeExpiredSessions());
        assertRefused("Session expired", request("https", new Cookie("SearchLogSID", sessionId)));
    }

    public void testValidateByCookie() throws Exception {
        String sessionId = SessionManager.addSession(response());
        // cookies.get(0) is the cookie addSession just set, because JUnit gives each test a new
        // instance and list. The unrelated cookie before it makes validate pick by name.
        HttpServletRequest withCookie = request("https", new Cookie("other", "x"), cookies.get(0));

        SessionManager.validate(withCookie);
        assertRefused("Could not authenticate", request("https"));
        SessionManager.removeSession(withCookie);
        assertRefused("Session expired", request("https", new Cookie("SearchLogSID", sessionId)));
    }

    public void testHttpsUnlessHttpLoginIsAllowed() throws Exception {
        // Saved so the finally block can put the property back.
        String allowed = System.getProperty("allow.http.login");
        try {
            System.setProperty("allow.http.login", "false");
            SessionManager.addSession(response());
            assertTrue(cookies.get(0).getSecure());
            assertRefused("https required", request("http", cookies.get(0)));
            SessionManager.validate(request("https", cookies.get(0)));

            System.setProperty("allow.http.login", "true");
            SessionManager.addSession(response());
            assertFalse(cookies.get(1).getSecure());
            SessionManager.validate(request("http", cookies.get(1)));
        } finally {
            System.setProperty("allow.http.login", allowed);
        }
    }
}
