package org.dorrorix.model;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A URI of an ontology class, property, resource or institution.
 */
public class EIURI implements IsSerializable, Serializable {

    private static final long serialVersionUID = 1L;

    private String uri;

    /** For serialization. */
    public EIURI() {
    }

    private EIURI(String uri) {
        this.uri = uri;
    }

    /**
     * Returns the URI for the string, or null for a null string.
     */
    public static EIURI create(String uri) {
        return uri == null ? null : new EIURI(uri);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EIURI && uri.equals(((EIURI) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
