package org.dorrorix.search.provider;

import java.io.IOException;
import java.util.Collection;

import org.dorrorix.model.EIEntity;

/**
 * Answers search requests over the resources of the network's institutions.
 */
public interface SearchProvider {

    /** Prepares the provider; called once before any query. */
    void init() throws IOException;

    SearchResultSet query(SearchRequest request) throws IOException;

    SearchCounts count(SearchCountRequest request) throws IOException;

    /** Counts of the request's class, its superclasses and its subclasses. */
    ClassCountResult getResourceCount(SearchRequest request);

    /** The institutions whose resources are searched. */
    Collection<EIEntity> getInstitutions();
}
