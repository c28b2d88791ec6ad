/*
 * Runs each of the three loggers end to end against its own table: it clears the table, logs one
 * entry, then polls the row count until the asynchronous write shows up or about ten seconds pass.
 * The logger is finalized whether or not this succeeds. All three entries share one session, start
 * time and search request, and differ only in end time and kind.
 */
package org.dorrorix.search.logging.example;

import java.sql.ResultSet;
import java.sql.Statement;

import org.dorrorix.search.logging.AsynchronousLogger;
import org.dorrorix.search.logging.AsynchronousLoggerCount;
import org.dorrorix.search.logging.AsynchronousLoggerInstance;
import org.dorrorix.search.logging.AsynchronousLoggerSearch;
import org.dorrorix.search.logging.LogInfo;
import org.dorrorix.search.logging.LogInfoCount;
import org.dorrorix.search.logging.LogInfoInstance;
import org.dorrorix.search.logging.LogInfoSearch;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.security.Session;

/**
 * Example: logs one search, one count and one instance entry, each kind in its own table
 * (EXAMPLE_SEARCH_V2, EXAMPLE_COUNT_V2, EXAMPLE_INSTANCE_V2, emptied first), waits until each row
 * is written, then finalizes the loggers.
 */
public final class SearchLogExample {

    public static void main(String[] args) throws Exception {
        Session session = new Session("example-session", "Harbor University", "alice", "http://dorrorix.org/user/alice");
        long start = System.currentTimeMillis();
        // Parsed from URL parameters: a term with text and no URI, max results 3 and the default
        // start 0.
        SearchRequest request = new SearchRequest("term=microscope&max=3");
        write("EXAMPLE_SEARCH", new AsynchronousLoggerSearch("EXAMPLE_SEARCH", "build-1", "ontology-1"),
                new LogInfoSearch(session, start, start + 42, request, 3, "build-1", "ontology-1"));
        write("EXAMPLE_COUNT", new AsynchronousLoggerCount("EXAMPLE_COUNT", "build-1", "ontology-1"),
                new LogInfoCount(session, start, start + 7, request, "build-1", "ontology-1"));
        write("EXAMPLE_INSTANCE", new AsynchronousLoggerInstance("EXAMPLE_INSTANCE", "build-1", "ontology-1"),
                new LogInfoInstance(session, start, start + 5, "http://dorrorix.org/resource/1",
                        "http://dorrorix.org/ontology#ElectronMicroscope", "Scanning electron microscope",
                        "instrument", "build-1", "ontology-1"));
    }

    private static void write(String tablePrefix, AsynchronousLogger logger, LogInfo entry) throws Exception {
        String table = tablePrefix + AsynchronousLogger.TABLE_SUFFIX;
        try (Statement statement = logger.getConnection().createStatement()) {
            // Emptying the table first makes the count below reflect only this run's entry.
            statement.executeUpdate("DELETE FROM " + table);
            logger.log(entry);
            int rows = 0;
            // Polls at most 100 times with 100 ms sleeps, stopping at the first nonzero count;
            // rows stays 0 if nothing arrives in time.
            for (int i = 0; i < 100 && rows == 0; i++) {
                Thread.sleep(100);
                try (ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
                    count.next();
                    rows = count.getInt(1);
                }
            }
            System.out.println(table + ": " + rows + " row");
        } finally {
            // Runs even when the delete, the log call or the polling throws.
            logger.finalize();
        }
    }
}
