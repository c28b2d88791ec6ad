/*
 * Holds four session strings (session ID, institution ID, user ID and user URI), set once in the
 * constructor and only read through getters.
 */
package org.dorrorix.security;

/**
 * A user's session with the search: who is searching, from which institution.
 */
public class Session {

    private final String sessionId;
    private final String institutionId;
    private final String userId;
    private final String userURI;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public Session(String sessionId, String institutionId, String userId, String userURI) {
        this.sessionId = sessionId;
        this.institutionId = institutionId;
        this.userId = userId;
        this.userURI = userURI;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserURI() {
        return userURI;
    }
}
