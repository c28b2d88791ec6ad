package org.dorrorix.search.logging;

/**
 * Logs a count request ({@link LogInfoCount}).
 */
public class AsynchronousLoggerCount extends AsynchronousLogger {

    public AsynchronousLoggerCount(String tablePrefix, String buildID, String ontologyID) {
        super(tablePrefix, buildID, ontologyID, "query TEXT");
    }
}
