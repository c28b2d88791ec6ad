package org.dorrorix.lexical;

import org.dorrorix.model.EIEntity;

/**
 * An entity whose label matched, the label that matched, and that label with the matched part
 * marked.
 */
public class EntityMatch {

    private final EIEntity entity;
    private final String matchLabel;
    private final String highlight;

    public EntityMatch(EIEntity entity, String matchLabel, String highlight) {
        this.entity = entity;
        this.matchLabel = matchLabel;
        this.highlight = highlight;
    }

    public EIEntity getEntity() {
        return entity;
    }

    public String getMatchLabel() {
        return matchLabel;
    }

    public String getHighlight() {
        return highlight;
    }
}
