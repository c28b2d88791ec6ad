package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A server error that has been logged on the server; the client gets only its message.
 */
public class LoggedException extends Exception implements IsSerializable {

    private static final long serialVersionUID = 1L;

    public LoggedException() {
    }

    public LoggedException(String message) {
        super(message);
    }
}
