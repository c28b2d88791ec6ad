/*
 * Keeps login sessions for the search service in a static map from random session id to last-use
 * time, with a sliding 30-minute expiry. Credentials are compared with the search.username and
 * search.password system properties, and an unset property skips its check. Ids are handed out in
 * a SearchLogSID cookie and also returned to callers; validate refreshes the last-use time on each
 * success. All map access locks the SessionManager class, either through synchronized static
 * methods or an explicit block.
 */
package org.dorrorix.search.server.security;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dorrorix.search.client.rpc.InvalidSessionIdException;

public class SessionManager {

	private static final HashMap<String,Long> mapSessionIdToLastUse = new HashMap<>();
	private static final Log logger = LogFactory.getLog(SessionManager.class.getName());

	private static final String SYSTEM_USERNAME = System.getProperty("search.username");
	private static final String SYSTEM_PASSWORD = System.getProperty("search.password");

	public static final long EXPIRE_TIME = 30 * 60000L; // 30 minutes
	
	private static boolean allowHttpLogin()
	{
		String allowHttpLogin = System.getProperty("allow.http.login");
		// parseBoolean ignores case, so "TRUE" also enables plain HTTP; an unset property leaves
		// it off.
		return ((allowHttpLogin != null) && (Boolean.parseBoolean(allowHttpLogin)));
	}
	
	public static void checkHttps(HttpServletRequest request) throws InvalidSessionIdException
	{
		if (!"https".equals(request.getScheme()) && !allowHttpLogin())
		{
			throw new InvalidSessionIdException("https required");
		}
	}
	
	public static void authenticate(String username, String password) throws InvalidSessionIdException {
		// With both properties unset, any username and password are accepted.
		if (SYSTEM_USERNAME != null && (!SYSTEM_USERNAME.equals(username))) {
			throw new InvalidSessionIdException("Invalid username/password.");
		}
		if (SYSTEM_PASSWORD != null && (!SYSTEM_PASSWORD.equals(password))) {
			throw new InvalidSessionIdException("Invalid username/password.");
		}
	}

	public static String addSession(HttpServletResponse response) {
		removeExpiredSessions();
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		// Signum 1 makes the number non-negative; 20 bytes give at most 40 hex digits, fewer when
		// leading bytes are zero, since toString drops leading zeros.
		String sessionId = new BigInteger(1, bytes).toString(16);
		synchronized (SessionManager.class) {
			mapSessionIdToLastUse.put(sessionId, System.currentTimeMillis());
		}
		logger.info("addSession");
		Cookie c = new Cookie("SearchLogSID",sessionId);
		// add to HTTP response
		if (!allowHttpLogin())
		{
			// Browsers send secure cookies only over HTTPS, the same condition checkHttps
			// enforces.
			c.setSecure(true);
		}
		response.addCookie(c);
		return sessionId;
	}

	public static void removeSession(HttpServletRequest request) {
		try {
			String sessionId = getSessionIdFromCookie(request);
			removeSession(sessionId);
		} catch (InvalidSessionIdException e) {
			// ignore
		}
	}

	public static synchronized void removeSession(String sessionId) {
		if (sessionId != null) {
			mapSessionIdToLastUse.remove(sessionId);
			logger.info("removed session");
		}
	}

	public static synchronized List<String> removeExpiredSessions() {
		ArrayList<String> invalid = new ArrayList<>();
		// Expired ids are collected first and removed after the loop, since removing from the
		// HashMap while iterating its key set would throw ConcurrentModificationException.
		for (String sessionId : mapSessionIdToLastUse.keySet()) {
			Long last = mapSessionIdToLastUse.get(sessionId);
			// Example: a session last used at 1,000,000 ms expires once the clock passes 2,800,000
			// ms (1,000,000 + 1,800,000).
			if (last + EXPIRE_TIME < System.currentTimeMillis()) {
				invalid.add(sessionId);
			}
		}
		for (String sessionId : invalid) {
			removeSession(sessionId);
		}
		return invalid;
	}

	public static void validate(HttpServletRequest request) throws InvalidSessionIdException {
		checkHttps(request);
		String sessionId = getSessionIdFromCookie(request);
		validate(sessionId);
	}

	public static synchronized void validate(String sessionId)
			throws InvalidSessionIdException {
		if (sessionId == null) {
			// Without configured credentials, a missing id is accepted.
			if (SYSTEM_USERNAME == null && SYSTEM_PASSWORD == null) {
				return; // no-username-no-password
			}
			throw new InvalidSessionIdException("Session id is required");
		}
		Long last = mapSessionIdToLastUse.get(sessionId);
		if (last == null || last + EXPIRE_TIME < System.currentTimeMillis()) {
			// Unknown and expired ids are treated alike, and any stale entry is dropped.
			mapSessionIdToLastUse.remove(sessionId);
			throw new InvalidSessionIdException("Session expired");
		}

		// Each successful check restarts the 30-minute window.
		mapSessionIdToLastUse.put(sessionId, System.currentTimeMillis());
	}

	private static String getSessionIdFromCookie(HttpServletRequest request) throws InvalidSessionIdException {
		Cookie cookies[] = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if ("SearchLogSID".equals(c.getName())) {
					return c.getValue();
				}
			}
		}
		throw new InvalidSessionIdException("Could not authenticate");
	}

}
