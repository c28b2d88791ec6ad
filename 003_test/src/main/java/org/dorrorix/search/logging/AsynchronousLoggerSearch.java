/*
 * Gives the search logger the column specs for a LogInfoSearch entry.
 */
package org.dorrorix.search.logging;

/**
 * Logs a search ({@link LogInfoSearch}).
 */
public class AsynchronousLoggerSearch extends AsynchronousLogger {

    public AsynchronousLoggerSearch(String tablePrefix, String buildID, String ontologyID) {
        // Order matters: it matches LogInfoSearch.setValues, with query first and max_results
        // ninth.
        super(tablePrefix, buildID, ontologyID, "query TEXT", "result_count BIGINT", "term TEXT", "term_uri TEXT",
                "location_institution TEXT", "location_provider TEXT", "type_uri TEXT", "start_index INT", "max_results INT");
    }
}
