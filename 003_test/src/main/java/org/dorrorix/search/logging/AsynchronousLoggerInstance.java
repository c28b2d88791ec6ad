package org.dorrorix.search.logging;

/**
 * Logs a look at a resource instance ({@link LogInfoInstance}).
 */
public class AsynchronousLoggerInstance extends AsynchronousLogger {

    public AsynchronousLoggerInstance(String tablePrefix, String buildID, String ontologyID) {
        super(tablePrefix, buildID, ontologyID, "instance_id TEXT", "instance_class TEXT", "instance_label TEXT", "instance_type TEXT");
    }
}
