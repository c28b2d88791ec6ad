/*
 * A count entry binds one value beyond the common fields: the request as URL parameters, for the
 * count logger's single query column.
 */
package org.dorrorix.search.logging;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.security.Session;

/**
 * A count request.
 */
public class LogInfoCount extends LogInfo {

    private final SearchRequest request;

    public LogInfoCount(Session session, long start, long end, SearchRequest request, String buildID,
            String ontologyID) {
        super(session, start, end, buildID, ontologyID);
        this.request = request;
    }

    @Override
    protected int setValues(PreparedStatement insert, int first) throws SQLException {
        // toURLParams skips null parts, so a request with no term gives only start and max.
        insert.setString(first, request.toURLParams());
        return first + 1;
    }
}
