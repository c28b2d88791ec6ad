/*
 * Carries one page of hits with the total match count and the offset where the page starts, so a
 * client can page through the results; when built from a request, the offset is copied from it.
 */
package org.dorrorix.search.provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One page of the results of a request, with the total number of matches.
 */
public class SearchResultSet implements IsSerializable, Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<SearchResult> results = new ArrayList<SearchResult>();
    /**
     * Number of matches over all pages, which can be larger than the size of results: for example,
     * 5 matches read from offset 3 give a page of only 2.
     */
    private int totalCount;
    private int startIndex;

    /** For serialization. */
    public SearchResultSet() {
    }

    public SearchResultSet(SearchRequest request) {
        this.startIndex = request.getStartIndex();
    }

    public List<SearchResult> getResults() {
        return results;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
