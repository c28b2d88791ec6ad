package org.dorrorix.network.actions;

import junit.framework.Assert;

import org.dorrorix.model.EIEntity;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;
import org.jalvivik.node.actions.QueryAction;

final class QueryTestUtils {

    /**
     * A request for three resources on "microscope" at the given university.
     */
    static SearchRequest searchRequestForUniversity(EIEntity university) {
        SearchRequest request = new SearchRequest();
        request.setTerm(new SearchRequest.Term("microscope"));
        request.setLocation(new SearchRequest.Location(university.getURI(), null));
        request.setStartIndex(2);
        request.setMaxResults(3);
        return request;
    }

    /**
     * Performs the action as the node host does, on the request as it arrives in URL parameters,
     * and checks that the answer is the requested page of the university's resources.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static void doPerformTest(QueryAction action, SearchRequest request) throws Exception {
        SearchResultSet results = (SearchResultSet) action.perform(new SearchRequest(request.toURLParams()));

        Assert.assertEquals(request.getStartIndex(), results.getStartIndex());
        Assert.assertEquals(request.getMaxResults(), results.getResults().size());
        for (SearchResult result : results.getResults()) {
            Assert.assertEquals(request.getLocation().getInstitution(), result.getInstitution().getURI());
            Assert.assertTrue(result.getEntity().getLabel().contains(request.getTerm().getQuery()));
        }
    }
}
