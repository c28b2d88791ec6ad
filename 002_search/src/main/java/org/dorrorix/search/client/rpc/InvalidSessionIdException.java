package org.dorrorix.search.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The session id is missing, unknown or expired, or the login was refused.
 */
public class InvalidSessionIdException extends Exception implements IsSerializable {

    private static final long serialVersionUID = 1L;

    /** For serialization. */
    public InvalidSessionIdException() {
    }

    public InvalidSessionIdException(String message) {
        super(message);
    }
}
