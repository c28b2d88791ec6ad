package org.dorrorix.search.provider;

import java.util.List;
import java.util.SortedSet;

import org.dorrorix.model.EIEntity;

/**
 * Resource counts for a request's class, its superclasses and its subclasses.
 */
public class ClassCountResult {

    private final SearchRequest request;
    private CountResult classCount;
    private List<CountResult> superClassCounts;
    private SortedSet<CountResult> subClassCounts;

    public ClassCountResult(SearchRequest request) {
        this.request = request;
    }

    public SearchRequest getRequest() {
        return request;
    }

    /** The counted class: null when the request names no class. */
    public EIEntity getEntity() {
        return classCount == null ? null : classCount.getEntity();
    }

    public CountResult getClassCount() {
        return classCount;
    }

    public void setClassCount(CountResult classCount) {
        this.classCount = classCount;
    }

    /** Nearest superclass first; null when not computed. */
    public List<CountResult> getSuperClassCounts() {
        return superClassCounts;
    }

    public void setSuperClassCounts(List<CountResult> superClassCounts) {
        this.superClassCounts = superClassCounts;
    }

    /** In {@link CountResult}'s order; null when not computed. */
    public SortedSet<CountResult> getSubClassCounts() {
        return subClassCounts;
    }

    public void setSubClassCounts(SortedSet<CountResult> subClassCounts) {
        this.subClassCounts = subClassCounts;
    }
}
