package org.dorrorix.search.provider.lucene.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.store.Directory;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.ClassCountResult;
import org.dorrorix.search.provider.CountResult;
import org.dorrorix.search.provider.SearchCountRequest;
import org.dorrorix.search.provider.SearchCounts;
import org.dorrorix.search.provider.SearchProvider;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;
import org.dorrorix.services.InstitutionRegistry;

/**
 * A Lucene implementation of a {@link org.dorrorix.search.provider.SearchProvider}
 *
 */
public final class LuceneSearchProvider
    implements LuceneSearchIndexSchema, SearchProvider
{
    /**
     * DEBUG is read once when the class loads, so raising the log level at runtime does not turn
     * on the query logging below.
     */
    private static final Log logger = LogFactory.getLog(LuceneSearchProvider.class);
    private static final boolean DEBUG = logger.isDebugEnabled();

    private static final boolean RETRIEVE_PROPERTIES = false;

    private final EIOntModel dorrorixOntModel;
    private final InstitutionRegistry institutionRegistry;
    private Directory dir;
    private Analyzer analyzer;
    private LuceneSearchQueryBuilder queryBuilder;
    private ClassUsageCache classUsageCache;
    
    /**
     * Constructor
     */
    public LuceneSearchProvider(EIOntModel dorrorixOntModel,
                                InstitutionRegistry institutionRegistry,
                                Directory dir,
                                Analyzer analyzer,
                                LuceneSearchQueryBuilder queryBuilder,
                                ClassUsageCache classUsageCache) {
        assert dir != null;
        assert analyzer != null;

        this.dorrorixOntModel = dorrorixOntModel;
        this.institutionRegistry = institutionRegistry;
        this.dir = dir;
        this.analyzer = analyzer;
        this.queryBuilder = queryBuilder;
        this.classUsageCache = classUsageCache;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.dorrorix.search.provider.SearchProvider#init()
     */
    @Override
    public void init() throws IOException {
        
    }
    

    /*
     * (non-Javadoc)
     * 
     * @see org.dorrorix.search.provider.SearchProvider#query(org.dorrorix.search.provider.SearchRequest)
     */
    @Override
    public SearchResultSet query(SearchRequest request) throws IOException {
        // Public queries always build full results; the count path calls the private overload with
        // false to get only the total.
        return query(request, true);
    }
    
    /**
     * With createResults false only the total hit count is filled in and debug logging is skipped,
     * which keeps the repeated count queries cheap.
     */
    private SearchResultSet query(SearchRequest request, boolean createResults) throws IOException {
        assert request != null;

        // Get query
        Query query = null;
        try {
            query = queryBuilder.createQuery(request);
            if (DEBUG && createResults) {
                logger.debug("Query: " + query.toString());
            }
        } catch (ParseException pe) {
            // Parse failures reach callers as IOException, the only checked exception the
            // SearchProvider methods declare.
            throw new IOException(pe.getLocalizedMessage());
        }
        if (query == null) {
            // Nothing to search for
            return new SearchResultSet(request);
        }

        // Execute search
        return executeSearch(request, query, createResults);
    }

    /*
     * This is where the querying is performed and the results combined
     */
    private SearchResultSet executeSearch(
            SearchRequest request, Query query, boolean createResults) throws IOException {
        SearchResultSet results = new SearchResultSet(request);

        // A read-only searcher is opened on every call, so each search sees the index as last
        // committed; it is closed, with its reader, before the call returns.
        IndexSearcher searcher = new IndexSearcher(dir, true);
        try {
            // Field sorting does not track scores unless asked, and ScoreDoc.score is used as the
            // result rank.
            searcher.setDefaultFieldSortScoring(true, true);
            // Lucene can only return the top N, so N must cover the skipped page too: start 20 with
            // max 10 fetches 30 hits and keeps 20 to 29.
            TopFieldDocs docs = searcher.search(query, null,
                    request.getStartIndex() + request.getMaxResults(), Sort.RELEVANCE);
            // totalHits counts every match, not just the fetched window, so paging totals stay
            // correct.
            results.setTotalCount(docs.totalHits);
            results.setStartIndex(request.getStartIndex());
            if (!createResults) {
                return results;
            }

            // Create highlighter; sorts all fragments by score and returns best. Sizing of fragments determine
            // how many fragments the highlighter returns
            Highlighter highlighter = new Highlighter(new QueryScorer(query));

            // Iterate over results
            int cap = request.getStartIndex() + request.getMaxResults();
            // The length check stops early when fewer hits exist than the requested window.
            for (int i = request.getStartIndex();  i < cap && i < docs.scoreDocs.length;  ++i) {
                ScoreDoc scoreDoc = docs.scoreDocs[i];

                // Fetch document to get access to fields
                Document document = searcher.doc(scoreDoc.doc);

                // Create base search result for document
                SearchResult result = createSearchResultForDocument(searcher, scoreDoc, document);
                // Skipped documents still count in the total, so a page can hold fewer than maxResults
                // entries.
                if (result == null) {
                    continue;
                }

                // Compute highlight
                String highlight =
                        LuceneSearchUtil.computeHighlight(
                                highlighter, analyzer, dorrorixOntModel, request, query, document, result);
                if (highlight != null) {
                    result.setHighlight(highlight);
                }

                // A duplicate is only logged; it is still added below.
                if (results.getResults().contains(result)) {
                    logger.error("Found duplicate result");
                }

                // Add to the result set
                results.getResults().add(result);
            }

            return results;
        } finally {
            searcher.close();
        }
    }


    /*
     * Create a basic search result for the given document
     */
    private SearchResult createSearchResultForDocument(
            IndexSearcher searcher, ScoreDoc scoreDoc, Document document) {
        // Compute result score
        float score = scoreDoc.score;
        
        // Get fields
        String resource = document.get("uri");
        String label = document.get("entity_label");
        // Documents without an entity label are left out of the results rather than shown
        // unlabeled.
        if (label == null) {
            // stub resource instance w/o label; not a valid search result at this time
            logger.warn("A stub resource instance w/ no label was included as a search result: " + resource);
            return null;
        }
        EIEntity resourceEntity = EIEntity.create(EIURI.create(resource), label);
        String institutionURI = document.get("institution_uri");
        EIEntity institutionEntity = institutionRegistry.getInstitution(EIURI.create(institutionURI));
        String typeURI = document.get("asserted_type_uri");
        String typeLabel = document.get("asserted_type_label");
        EIEntity typeEntity = EIEntity.create(typeURI, typeLabel);
        SearchResult result =
                new SearchResult(resourceEntity, typeEntity, null, institutionEntity);

        // Set other fields
        setResourceProvider(result, document);
        result.setURL(resource);
        result.setRank(score);

        return result;
    }

    private void setResourceProvider(SearchResult result, Document doc) {
        String providerURI = doc.get("provider_uri");
        String providerLabel = doc.get("provider_label");
        // The provider is set only when both URI and label are stored; otherwise it stays unset.
        if (providerURI != null && providerLabel != null) {
            EIEntity providerEntity = EIEntity.create(providerURI, providerLabel);
            result.setProvider(providerEntity);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.dorrorix.search.provider.SearchProvider#getInstitutions()
     */
    @Override
    public Collection<EIEntity> getInstitutions() {
        return institutionRegistry.getInstitutions();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.dorrorix.search.provider.SearchProvider#count(org.dorrorix.search.provider.SearchCountRequest)
     */
    @Override
    public SearchCounts count(SearchCountRequest request) throws IOException {
        throw new RuntimeException("deprecated");
    }
    

    /*
     * (non-Javadoc)
     * 
     * @see org.dorrorix.search.provider.SearchProvider#getResourceCount(org.dorrorix.search.provider.SearchRequest)
     * 
     * If the search request only includes an EI class URI, relevant info is collected from the 
     * codified (and cached) class usage provider info. If the search request also includes a 
     * term, location and/or facet limits, then the returned entity and counts are computed from the
     * raw EI search data.  
     */
    @Override
    public ClassCountResult getResourceCount(SearchRequest request) {
        // Get codified class counts from cache
        ClassCountResult totalCountResult = classUsageCache.getClassCount(request);

        // The cached counts are valid only when the class is the sole constraint: no term, no
        // location, and no datatype or object property filters on the binding.
        if (request.getTerm() == null && 
                request.getLocation() == null && 
                ((request.getBinding() == null) ||
                 (request.getBinding().getDataTypeProperties().size() == 0 && 
                  request.getBinding().getObjectProperties().size() == 0                                
                )
                )        
           ) {
            // No filtering factor aside from the class, so we use the counts from the class usage cache    
            return totalCountResult;
        } 
            
        // Filtering factor is in play; do a run-time computation of counts
        
        ClassCountResult result = new ClassCountResult(request);
        // The class count starts at zero for the cached class entity and then takes the filtered
        // hit total.
        result.setClassCount(new CountResult(totalCountResult.getEntity()));
        try {
            // There are other filters in play so we compute actual counts 
    
            // Get total count
            SearchResultSet results = query(request, false);
            result.getClassCount().increment(results.getTotalCount());
            
            // A copy rebuilt from URL params, so the setBinding calls below leave the caller's
            // request untouched while keeping its term and location.
            SearchRequest countRequest = new SearchRequest(request.toURLParams());
            
            // Get superclass counts
            
            // Iterate over the superclasses of the codified total result and re-compute
            // counts against the filtered request
            if (totalCountResult.getSuperClassCounts() != null) {
                List<CountResult> resultSuperClassCounts =
                     new ArrayList<CountResult>(totalCountResult.getSuperClassCounts().size());
                for (CountResult totalSuperClassCount : totalCountResult.getSuperClassCounts()) {
                     // Each superclass count swaps in a binding on that class alone, replacing the
                     // request's own binding.
                     countRequest.setBinding(new SearchRequest.TypeBinding(totalSuperClassCount.getEntity().getURI()));
                     results = query(countRequest, false);
                     
                     // Superclasses keep the cache's order and are reported even when their
                     // filtered count is zero.
                     resultSuperClassCounts.add(new CountResult(
                             totalSuperClassCount.getEntity(), results.getTotalCount()));
                }
                result.setSuperClassCounts(resultSuperClassCounts);
            }
            
            // Get subclass counts
            
            // Iterate over the subclasses of the codified total result and re-compute
            // counts against the filtered request
            if (totalCountResult.getSubClassCounts() != null) {
                TreeSet<CountResult> resultSubClassCounts = new TreeSet<CountResult>();
                for (CountResult totalSubClassCount : totalCountResult.getSubClassCounts()) {
                    countRequest.setBinding(new SearchRequest.TypeBinding(totalSubClassCount.getEntity().getURI()));
                    results = query(countRequest, false);
                    
                    // Subclasses with no filtered matches are dropped; the rest are ordered by
                    // CountResult's natural ordering.
                    if (results.getTotalCount() > 0) {
                        resultSubClassCounts.add(new CountResult(
                                totalSubClassCount.getEntity(), results.getTotalCount()));
                    }
                }
                result.setSubClassCounts(resultSubClassCounts);
            }
        } 
        catch (IOException e) {
            // On failure the counts gathered so far are returned rather than an exception.
            logger.error(e);
        }
    
        return result;
    }

}
