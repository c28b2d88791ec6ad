package org.dorrorix.lexical;

import org.dorrorix.model.EIURI;

/**
 * The text to match, optionally within one class (and its subclasses), and how many matches to
 * give at most.
 */
public class EntityMatchRequest {

    private final String text;
    private final EIURI classURI;
    private int maxMatches = 10;

    public EntityMatchRequest(String text) {
        this(text, null);
    }

    public EntityMatchRequest(String text, EIURI classURI) {
        this.text = text;
        this.classURI = classURI;
    }

    public String getText() {
        return text;
    }

    /** The class to stay within, or null for all. */
    public EIURI getClassURI() {
        return classURI;
    }

    public int getMaxMatches() {
        return maxMatches;
    }

    public void setMaxMatches(int maxMatches) {
        this.maxMatches = maxMatches;
    }
}
