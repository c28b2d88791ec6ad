/*
 * Holds one search hit: the found resource, its class, provider and institution as entities, plus
 * a highlight snippet, link URL and score that are filled in through setters after construction.
 * It can go through both GWT RPC and Java serialization, which is why it has a no-argument
 * constructor and non-final fields. Equality and hashing look only at the resource entity, so two
 * hits for one resource collapse into one inside a set or map.
 */
package org.dorrorix.search.provider;

import java.io.Serializable;

import org.dorrorix.model.EIEntity;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One resource found by a search.
 */
public class SearchResult implements IsSerializable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identity of the hit, since equals and hashCode read only this field and no setter changes it
     * after construction.
     */
    private EIEntity entity;
    private EIEntity type;
    private EIEntity provider;
    private EIEntity institution;
    private String highlight;
    private String url;
    private float rank;

    /** For serialization. */
    public SearchResult() {
    }

    public SearchResult(EIEntity entity, EIEntity type, EIEntity provider, EIEntity institution) {
        this.entity = entity;
        this.type = type;
        this.provider = provider;
        this.institution = institution;
    }

    public EIEntity getEntity() {
        return entity;
    }

    public EIEntity getType() {
        return type;
    }

    public EIEntity getProvider() {
        return provider;
    }

    public void setProvider(EIEntity provider) {
        this.provider = provider;
    }

    public EIEntity getInstitution() {
        return institution;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    /** Two results are the same when they name the same resource. */
    @Override
    public boolean equals(Object o) {
        // Type, provider, institution, rank and highlight play no part here, so the same resource
        // found with different scores or snippets still counts as equal.
        return o instanceof SearchResult && entity.equals(((SearchResult) o).entity);
    }

    @Override
    public int hashCode() {
        return entity.hashCode();
    }

    @Override
    public String toString() {
        return entity + " (" + type + ", " + institution + ")";
    }
}
