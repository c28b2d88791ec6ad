/*
 * An instance entry binds four strings (ID, class, label and type) to consecutive parameters, in
 * the order the instance logger declares its columns.
 */
package org.dorrorix.search.logging;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.dorrorix.security.Session;

/**
 * A look at one resource instance.
 */
public class LogInfoInstance extends LogInfo {

    private final String[] instance;

    public LogInfoInstance(Session session, long start, long end, String instanceID, String instanceClass,
            String instanceLabel, String instanceType, String buildID, String ontologyID) {
        super(session, start, end, buildID, ontologyID);
        // The array order fixes the bind order: with first=5, the ID binds at 5 and the type at 8,
        // and 9 is returned.
        this.instance = new String[] { instanceID, instanceClass, instanceLabel, instanceType };
    }

    @Override
    protected int setValues(PreparedStatement insert, int first) throws SQLException {
        for (int i = 0; i < instance.length; i++) {
            insert.setString(first + i, instance[i]);
        }
        return first + instance.length;
    }
}
