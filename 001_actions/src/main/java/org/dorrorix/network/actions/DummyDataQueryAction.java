package org.dorrorix.network.actions;

import org.dorrorix.model.EIEntity;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;
import org.jalvivik.node.actions.QueryAction;

/**
 * A node query action that answers every search request with dummy results of its institution,
 * made up from the request's term and page.
 */
public final class DummyDataQueryAction implements QueryAction<SearchRequest, SearchResultSet> {

    /**
     * The system properties that name the institution when no values are passed in.
     */
    public enum PropNames {
        InstitutionURI("dorrorix.institution.uri"), InstitutionLabel("dorrorix.institution.label");

        public final String propKey;

        PropNames(String propKey) {
            this.propKey = propKey;
        }
    }

    private final EIEntity institution;

    public DummyDataQueryAction(String institutionLabel, String institutionURI) {
        this.institution = EIEntity.create(institutionURI, institutionLabel);
    }

    /**
     * Takes the institution from the system properties of {@link PropNames}.
     *
     * @throws IllegalStateException when either is not set
     */
    public DummyDataQueryAction() {
        this(requiredProperty(PropNames.InstitutionLabel), requiredProperty(PropNames.InstitutionURI));
    }

    private static String requiredProperty(PropNames name) {
        String value = System.getProperty(name.propKey);
        if (value == null) {
            throw new IllegalStateException("System property " + name.propKey + " is not set");
        }
        return value;
    }

    /**
     * Gives the page of dummy results that the request asks for, out of as many as its page ends
     * with.
     */
    @Override
    public SearchResultSet perform(SearchRequest request) {
        SearchResultSet results = new SearchResultSet(request);
        SearchRequest.Term term = request.getTerm();
        String text = term == null || term.getQuery() == null ? "resource" : term.getQuery();
        EIEntity type = request.getBinding() == null ? null
                : EIEntity.create(request.getBinding().getType(), request.getBinding().getType().toString());
        int end = request.getStartIndex() + request.getMaxResults();
        for (int i = request.getStartIndex(); i < end; i++) {
            EIEntity resource = EIEntity.create(institution.getURI() + "/dummy/" + (i + 1), "Dummy " + text + " " + (i + 1));
            SearchResult result = new SearchResult(resource, type, null, institution);
            result.setURL(resource.getURI().toString());
            results.getResults().add(result);
        }
        results.setTotalCount(end);
        return results;
    }
}
