/*
 * Asks for suggestions on the bracketed query "ent" with the JSONP callback c<b>. It checks the
 * exact answer: no cookie, the callback as cb, and each match as highlighted label, label and URI.
 */
package org.dorrorix.search.server;

import junit.framework.TestCase;

/**
 * SuggestionServlet as the web app registers it, over the Spring bean dorrorixModelSuggestionProvider.
 */
public class SuggestionServletTest extends TestCase {

    public void testJsonpSuggestions() throws Exception {
        String answer = SearchWebApp.send("suggest?id=7&callback=c%3Cb%3E&q=%5Bent%5D", null, null);

        assertEquals("200\tnull\tcb({id:\"7\",suggestions:["
                + "\"instrum<b>ent</b>\",\"instrument\",\"http://dorrorix.org/ontology#Instrument\","
                + "\"reag<b>ent</b>\",\"reagent\",\"http://dorrorix.org/ontology#Reagent\"]})\n", answer);
    }
}
