/*
 * Checks that a search request survives conversion to URL parameters and back, keeping its term,
 * location, type binding and paging.
 */
package org.dorrorix.search.provider;

import junit.framework.TestCase;

import org.dorrorix.model.EIURI;

public class SearchRequestTest extends TestCase {

    public void testURLParamsRoundTrip() {
        SearchRequest request = new SearchRequest();
        // The query text holds &, = and %, which have a meaning in URL parameters, so the round
        // trip passes only if they are encoded and decoded.
        request.setTerm(new SearchRequest.Term(EIURI.create("http://x.org/a#b"), "light & dark = 50%"));
        request.setLocation(new SearchRequest.Location(EIURI.create("http://x.org/inst"), EIURI.create("http://x.org/lab")));
        request.setBinding(new SearchRequest.TypeBinding(EIURI.create("http://x.org/T")));
        request.setStartIndex(20);
        request.setMaxResults(5);

        SearchRequest copy = new SearchRequest(request.toURLParams());

        assertEquals("light & dark = 50%", copy.getTerm().getQuery());
        assertEquals(EIURI.create("http://x.org/a#b"), copy.getTerm().getURI());
        assertEquals(EIURI.create("http://x.org/inst"), copy.getLocation().getInstitution());
        assertEquals(EIURI.create("http://x.org/lab"), copy.getLocation().getURI());
        assertEquals(EIURI.create("http://x.org/T"), copy.getBinding().getType());
        assertEquals(20, copy.getStartIndex());
        assertEquals(5, copy.getMaxResults());
        // Serializing the copy again must give the same text, so the encoding stays stable across
        // repeated round trips.
        assertEquals(request.toURLParams(), copy.toURLParams());
    }
}
