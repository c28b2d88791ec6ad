/*
 * Subclasses pass a table prefix and their own column definitions. The constructor builds the
 * CREATE TABLE and INSERT statements, opens the JDBC connection, creates the table and starts a
 * daemon thread running run. log only queues entries. The thread polls the queue, and insert binds
 * the common values, lets the entry bind its own columns through setValues, then the two ids.
 * finalize lets the loop drain the queue and closes the connection. A setup failure goes through
 * finalize too and leaves the connection null, so log drops entries.
 */
package org.dorrorix.search.logging;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes log entries to a database table from a background thread, so that {@link #log} returns
 * at once. The table is the prefix plus {@value #TABLE_SUFFIX}, created when the logger starts;
 * its columns are id, session, user hash, institution, log date and time, start, end, duration,
 * the kind's own columns, build id and ontology id. The connection comes from
 * <code>searchlog.properties</code> on the classpath. A blank prefix gives a logger with no
 * connection, which drops what it is given.
 */
public abstract class AsynchronousLogger implements Runnable {

    private static final Log logger = LogFactory.getLog(AsynchronousLogger.class);

    public static final String TABLE_SUFFIX = "_V2";
    public static final String UNKNOWN = "Unknown";
    public static final String SETTINGS = "searchlog.properties";

    private static final String[] COMMON_COLUMNS = { "session_id VARCHAR(255)", "user_hash VARCHAR(64)",
            "institution_id VARCHAR(255)", "log_date DATE", "log_time TIME", "start_time BIGINT", "end_time BIGINT",
            "duration BIGINT" };
    private static final String[] ID_COLUMNS = { "build_id VARCHAR(255)", "ontology_id VARCHAR(255)" };

    private final String buildID;
    private final String ontologyID;
    private final BlockingQueue<LogInfo> queue = new LinkedBlockingQueue<LogInfo>();
    /**
     * Cleared only by finalize; volatile so the background thread sees the change.
     */
    private volatile boolean running = true;
    private volatile Connection connection;
    /**
     * Both stay null when the prefix is blank or setup fails.
     */
    private String insertSQL;
    private Thread thread;

    protected AsynchronousLogger(String tablePrefix, String buildID, String ontologyID, String... kindColumns) {
        // A blank or null id becomes Unknown; an entry can still supply its own id per row in
        // insert.
        this.buildID = orElse(buildID, UNKNOWN);
        this.ontologyID = orElse(ontologyID, UNKNOWN);
        if (isBlank(tablePrefix)) {
            return;
        }
        String table = tablePrefix.trim() + TABLE_SUFFIX;
        StringBuilder definitions = new StringBuilder("id BIGINT AUTO_INCREMENT PRIMARY KEY");
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // The group order fixes the placeholder order that insert fills by index: 1 to 8 common,
        // then the kind columns from 9, then the two ids. With two kind columns, the build id is
        // at 11 and the ontology id at 12.
        for (String[] columns : new String[][] { COMMON_COLUMNS, kindColumns, ID_COLUMNS }) {
            for (String column : columns) {
                definitions.append(", ").append(column);
                // The column name is the text before the first space, e.g. "session_id
                // VARCHAR(255)" gives session_id.
                names.append(names.length() == 0 ? "" : ", ").append(column.split(" ")[0]);
                // With k kind columns this yields 10 + k placeholders, the first without a comma.
                values.append(values.length() == 0 ? "?" : ", ?");
            }
        }
        insertSQL = "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")";
        try {
            Properties settings = new Properties();
            // A missing searchlog.properties makes the stream null, and Properties.load then
            // throws NullPointerException, which the RuntimeException catch turns into logging
            // off.
            try (InputStream in = AsynchronousLogger.class.getClassLoader().getResourceAsStream(SETTINGS)) {
                settings.load(in);
            }
            connection = DriverManager.getConnection(settings.getProperty("searchlog.url"),
                    settings.getProperty("searchlog.user"), settings.getProperty("searchlog.password"));
            try (Statement create = connection.createStatement()) {
                create.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + definitions + ")");
            }
        } catch (IOException | SQLException | RuntimeException e) {
            logger.error("Search logging to " + table + " is off", e);
            // The thread has not started yet, so this only clears and closes a connection that may
            // have opened before CREATE TABLE failed.
            finalize();
            return;
        }
        thread = new Thread(this, getClass().getSimpleName() + " " + table);
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String orElse(String text, String otherwise) {
        return isBlank(text) ? otherwise : text;
    }

    /** The database connection; null when there is none or after {@link #finalize()}. */
    public Connection getConnection() {
        return connection;
    }

    public String getBuildID() {
        return buildID;
    }

    public String getOntologyID() {
        return ontologyID;
    }

    /**
     * Queues the entry for writing and returns at once.
     */
    public void log(LogInfo entry) {
        // Entries are dropped when there is no connection, including after finalize.
        if (connection != null) {
            queue.add(entry);
        }
    }

    @Override
    public void run() {
        try {
            // Once running is cleared the loop still drains the queue; the 100 ms poll timeout
            // lets it notice the flag while idle.
            while (running || !queue.isEmpty()) {
                LogInfo entry = queue.poll(100, TimeUnit.MILLISECONDS);
                if (entry != null) {
                    insert(entry);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void insert(LogInfo entry) {
        // Date and time record when the row is written, not when the entry was logged; the
        // duration is end minus start, e.g. 1500 - 1200 = 300.
        long now = System.currentTimeMillis();
        try (PreparedStatement insert = connection.prepareStatement(insertSQL)) {
            insert.setString(1, entry.getSession().getSessionId());
            insert.setString(2, entry.oneWayHash(entry.getSession().getUserURI()));
            insert.setString(3, entry.getSession().getInstitutionId());
            insert.setDate(4, new java.sql.Date(now));
            insert.setTime(5, new java.sql.Time(now));
            insert.setLong(6, entry.getStart());
            insert.setLong(7, entry.getEnd());
            insert.setLong(8, entry.getEnd() - entry.getStart());
            // setValues binds the kind columns from 9 and returns the next free index for the
            // build id.
            int next = entry.setValues(insert, 9);
            insert.setString(next, orElse(entry.getBuildID(), buildID));
            insert.setString(next + 1, orElse(entry.getOntologyID(), ontologyID));
            insert.executeUpdate();
        } catch (SQLException e) {
            logger.error("Could not write a search log entry", e);
        }
    }

    /**
     * Writes what is queued, stops the background thread and drops the connection.
     */
    @Override
    public void finalize() {
        running = false;
        if (thread != null) {
            try {
                // Waits at most ten seconds for the drain; after that the connection is closed
                // regardless.
                thread.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Connection old = connection;
        // Cleared before closing so that log stops queueing at once.
        connection = null;
        if (old != null) {
            try {
                old.close();
            } catch (SQLException e) {
                logger.warn("Could not close the search log connection", e);
            }
        }
    }
}
