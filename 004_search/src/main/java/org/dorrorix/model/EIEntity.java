/*
 * Pairs an EIURI with a label, compared by both and hashed by the URI; instances come from the
 * create factories, since the two-argument constructor is private.
 */
package org.dorrorix.model;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Something named by a URI, with its label.
 */
public class EIEntity implements IsSerializable, Serializable {

    private static final long serialVersionUID = 1L;

    private EIURI uri;
    private String label;

    /** For serialization. */
    public EIEntity() {
    }

    private EIEntity(EIURI uri, String label) {
        this.uri = uri;
        this.label = label;
    }

    public static EIEntity create(EIURI uri, String label) {
        return new EIEntity(uri, label);
    }

    /**
     * EIURI.create maps a null string to a null URI, so this yields an entity whose URI is null.
     */
    public static EIEntity create(String uri, String label) {
        return new EIEntity(EIURI.create(uri), label);
    }

    public EIURI getURI() {
        return uri;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EIEntity)) {
            return false;
        }
        EIEntity other = (EIEntity) o;
        return (uri == null ? other.uri == null : uri.equals(other.uri))
                && (label == null ? other.label == null : label.equals(other.label));
    }

    @Override
    public int hashCode() {
        // Hashes only the URI, which agrees with equals because equal entities have equal URIs; a
        // null URI hashes to 0.
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public String toString() {
        return label + " <" + uri + ">";
    }
}
