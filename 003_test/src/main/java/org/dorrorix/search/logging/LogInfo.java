package org.dorrorix.search.logging;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.dorrorix.security.Session;

/**
 * One entry for an {@link AsynchronousLogger}: the session, when the logged work started and
 * ended, and the build and ontology it ran on. Each kind adds its own values.
 */
public abstract class LogInfo {

    private final Session session;
    private final long start;
    private final long end;
    private final String buildID;
    private final String ontologyID;

    protected LogInfo(Session session, long start, long end, String buildID, String ontologyID) {
        this.session = session;
        this.start = start;
        this.end = end;
        this.buildID = buildID;
        this.ontologyID = ontologyID;
    }

    public Session getSession() {
        return session;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getBuildID() {
        return buildID;
    }

    public String getOntologyID() {
        return ontologyID;
    }

    /**
     * The SHA-256 hash of the text, in hex: how the user is stored.
     */
    public String oneWayHash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets this kind's own values, from parameter index <code>first</code> on; returns the index
     * after the last one set.
     */
    protected abstract int setValues(PreparedStatement insert, int first) throws SQLException;
}
