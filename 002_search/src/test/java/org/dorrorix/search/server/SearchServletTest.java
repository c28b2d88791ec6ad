/*
 * Drives the search servlet through SearchWebApp's Call, which builds GWT RPC payloads by hand and
 * posts them. Each answer is the status, the SearchLogSID cookie and the body, separated by tabs.
 * //OK marks a normal return and //EX an exception.
 */
package org.dorrorix.search.server;

import static org.dorrorix.search.server.SearchWebApp.STRING;
import static org.dorrorix.search.server.SearchWebApp.signature;

import junit.framework.TestCase;

import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.server.SearchWebApp.Call;

/**
 * SearchServlet's four calls over HTTP, as a GWT client sends them, with the web app's own
 * properties file, factory and Lucene provider.
 */
public class SearchServletTest extends TestCase {

    private static String logIn(String password) throws Exception {
        return new Call("logIn", STRING, STRING).text("demo").text(password).send();
    }

    private static String search(String sessionId, String text) throws Exception {
        // After the SearchRequest signature come its field values as tokens, in the order its
        // deserializer reads them, then the Term's signature and query text; a 0 token is an int
        // zero or a null object.
        return new Call("getSearchResults", STRING, signature(SearchRequest.class)).text(sessionId)
                .text(signature(SearchRequest.class)).token(0).token(0).token(10).token(0)
                .text(signature(SearchRequest.Term.class)).text(text).token(0).send();
    }

    private static String sessionId(String answer) {
        // The cookie field reads like SearchLogSID=3fa9; Path=..., and the regex keeps only the
        // hex id; without a match the field comes back unchanged.
        return answer.split("\t")[1].replaceAll(".*SearchLogSID=([0-9a-f]+).*", "$1");
    }

    public void testLogInAndSearch() throws Exception {
        String login = logIn("secret");
        String sessionId = sessionId(login);

        assertTrue(login, login.startsWith("200\tSearchLogSID=") && login.contains("//OK"));
        assertTrue(login, login.contains("\"demo\",\"" + sessionId + "\""));
        String answer = search(sessionId, "electron");
        assertTrue(answer, answer.contains("//OK") && answer.contains("Scanning electron microscope"));
        assertFalse(answer, answer.contains("Confocal"));
    }

    public void testWrongPasswordIsRefused() throws Exception {
        String answer = logIn("wrong");

        assertTrue(answer, answer.contains("//EX") && answer.contains("Invalid username/password."));
    }

    public void testGetInstitutionsOnceProviderIsReady() throws Exception {
        String answer = "";
        // The institution list stays empty until the provider is ready, so the call repeats every
        // 100 ms, at most 100 times.
        for (int i = 0; i < 100 && !answer.contains("Lakeside College"); i++) {
            Thread.sleep(100);
            answer = new Call("getInstitutions").send();
        }

        assertTrue(answer, answer.contains("//OK") && answer.contains("Harbor University")
                && answer.contains("Northfield Institute"));
    }

    public void testUnknownAndLoggedOutSessionsAreRefused() throws Exception {
        String sessionId = sessionId(logIn("secret"));

        assertTrue(search("0123abcd", "electron").contains("//EX"));
        assertTrue(new Call("logOut", STRING).text(sessionId).send().contains("//OK"));
        String answer = search(sessionId, "electron");
        assertTrue(answer, answer.contains("//EX") && answer.contains("Session expired"));
    }
}
