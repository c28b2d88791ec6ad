/*
 * A search entry binds nine values, taken from its request and result count, starting at the given
 * parameter index and in the search logger's column order. A missing term, location or type
 * binding becomes an SQL null rather than an error.
 */
package org.dorrorix.search.logging;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.security.Session;

/**
 * A search: the request and the number of results it found.
 */
public class LogInfoSearch extends LogInfo {

    private final SearchRequest request;
    private final long resultCount;

    public LogInfoSearch(Session session, long start, long end, SearchRequest request, long resultCount,
            String buildID, String ontologyID) {
        super(session, start, end, buildID, ontologyID);
        this.request = request;
        this.resultCount = resultCount;
    }

    @Override
    protected int setValues(PreparedStatement insert, int first) throws SQLException {
        SearchRequest.Term term = request.getTerm();
        SearchRequest.Location location = request.getLocation();
        insert.setString(first, request.toURLParams());
        insert.setLong(first + 1, resultCount);
        // A term may lack either its text or its URI; text() turns a missing URI into null instead
        // of calling toString on it.
        insert.setString(first + 2, term == null ? null : term.getQuery());
        insert.setString(first + 3, term == null ? null : text(term.getURI()));
        insert.setString(first + 4, location == null ? null : text(location.getInstitution()));
        insert.setString(first + 5, location == null ? null : text(location.getURI()));
        insert.setString(first + 6, request.getBinding() == null ? null : text(request.getBinding().getType()));
        insert.setInt(first + 7, request.getStartIndex());
        insert.setInt(first + 8, request.getMaxResults());
        // With first=3, max_results lands at 11 and 12 is returned for the caller's next value.
        return first + 9;
    }

    /**
     * Maps null to null so that optional EIURI values can be bound as text.
     */
    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
