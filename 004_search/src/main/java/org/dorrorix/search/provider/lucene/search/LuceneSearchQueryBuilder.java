package org.dorrorix.search.provider.lucene.search;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;
import org.dorrorix.lexical.lucene.LuceneUtils;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchProviderUtil;
import org.dorrorix.search.provider.SearchRequest;

/**
 * The class responsible for building the query
 * to run against Lucene, parsing and transforming provided terms with stop words 
 * and synonyms derived from the EI ontology model.
 */
public final class LuceneSearchQueryBuilder implements LuceneSearchIndexSchema {
    private static final Log logger = LogFactory.getLog(LuceneSearchQueryBuilder.class);
    private static final boolean DEBUG = logger.isDebugEnabled();

    private final EIOntModel dorrorixOntModel;
    private Analyzer analyzer;
    private QueryParser labelParser;
    private QueryParser propTextParser;
    private QueryParser inferredTypeLabelParser;
    private QueryParser assertedTypeLabelParser;
    
    /**
     * Constructor
     */
    public LuceneSearchQueryBuilder(EIOntModel dorrorixOntModel, Analyzer analyzer) {
        assert dorrorixOntModel != null;
        assert analyzer != null;

        this.dorrorixOntModel = dorrorixOntModel;
        this.analyzer = analyzer;

        // One parser per searchable text field, all sharing the analyzer so query text is
        // tokenized the same way as the indexed text.
        labelParser =
            new QueryParser(Version.LUCENE_30, "label", this.analyzer);
        propTextParser =
            new QueryParser(Version.LUCENE_30, "prop_text", this.analyzer);
        inferredTypeLabelParser =
            new QueryParser(Version.LUCENE_30, "inferred_type_label", this.analyzer);
        assertedTypeLabelParser =
            new QueryParser(Version.LUCENE_30, "asserted_type_label", this.analyzer);
    }


    /**
     * Builds and returns a query that is executed against the search index.
     * 
     * @param request the search request
     * @return Query the query
     */
    public Query createQuery(SearchRequest request) throws ParseException {
        SearchRequest.Term term = request.getTerm();

        BooleanQuery query = new BooleanQuery();

        // Deal with location
        if (request.getLocation() != null) {
            // Limit to a particular institution that the resource instance is in

            if (request.getLocation().getInstitution() != null) {
                // Compute an exact institution URI to match
                PhraseQuery institutionQuery = new PhraseQuery();
                // A one-term PhraseQuery matches the stored value as a single exact token; the URI
                // string is not run through the analyzer.
                institutionQuery.add(
                        new Term("institution_uri", request.getLocation().getInstitution().toString()));
                query.add(institutionQuery, BooleanClause.Occur.MUST);
            }
            
            if (request.getLocation().getURI() != null) {
                // Limit to a particular resource provider
                
                if (request.getBinding() != null) {
                    // There is a SINGLE resource provider property to consider because of the type constraint
                    EIURI providerPropertyURI =
                        dorrorixOntModel.getResourceProviderProperty(request.getBinding().getType());
                    // Without a provider property the location URI adds no constraint, so results
                    // are not limited by provider.
                    if (providerPropertyURI == null) {
                        // No provider property, so we can't put one in the query
                        logger.error(
                                "Unable to compute a resource provider property for request type binding: " +
                                request.getBinding().getType());
                    }
                    else {
                        PhraseQuery propQuery = new PhraseQuery();
                        propQuery.add(new Term(providerPropertyURI.toString(), request.getLocation().getURI().toString()));
                        query.add(propQuery, BooleanClause.Occur.MUST);
                    }
                }
                else {
                    // There could be a number of resource provider properties to consider. We'll use a sub-query of 
                    // with all of the properties as a disjunction
                    BooleanQuery providerQuery = new BooleanQuery();
                    // Added before it is filled; if the model has no provider properties it stays
                    // empty, and an empty required BooleanQuery matches no documents.
                    query.add(providerQuery, BooleanClause.Occur.MUST);
                    String providerValue = request.getLocation().getURI().toString();
                    for (EIURI providerPropertyURI : dorrorixOntModel.getResourceProviderProperties()) {
                        PhraseQuery propQuery = new PhraseQuery();
                        propQuery.add(new Term(providerPropertyURI.toString(), providerValue));                        
                        // Any one provider property holding the location URI is enough.
                        providerQuery.add(propQuery, BooleanClause.Occur.SHOULD);
                    }
                }
            }
        }

        if (term != null) {
            BooleanQuery termQuery = new BooleanQuery();
            // Required as a whole; inside it the SHOULD clauses mean any one field match suffices.
            // A term with neither URI nor query text leaves it empty, so nothing matches.
            query.add(termQuery, BooleanClause.Occur.MUST);

            if (term.getURI() != null) {
                // This is an ontology model class or property value; we need to use both 
                // the name of the URI provided and the actual label as the query.
                EIURI uri = term.getURI();
                // A class URI matches instances asserted or inferred to be of that class, plus
                // text matching any of the class's labels.
                if (dorrorixOntModel.isModelClassURI(uri.toString())) {
                    // Model class URI
                    PhraseQuery typeQuery = new PhraseQuery();
                    typeQuery.add(new Term("asserted_type_uri", uri.toString()));
                    termQuery.add(typeQuery, BooleanClause.Occur.SHOULD);
                    typeQuery = new PhraseQuery();
                    typeQuery.add(new Term("inferred_type_uri", uri.toString()));
                    termQuery.add(typeQuery, BooleanClause.Occur.SHOULD);
                    
                    // Iterate over the synonyms (including the actual label of the class)
                    for (String label : dorrorixOntModel.getLabels(uri)) {
                        // The label the user typed keeps full weight; other synonyms get a lower
                        // boost.
                        boolean isQueryLabel = label.equals(term.getQuery());
                        
                        addLabelQuery(termQuery, label, !isQueryLabel);
                    }    
                    
                }
                else {
                    // Resource instance or ontology property value
                    
                    PhraseQuery uriQuery = new PhraseQuery();
                    uriQuery.add(new Term("uri", uri.toString()));
                    termQuery.add(uriQuery, BooleanClause.Occur.SHOULD);

                    // Instance or property-value URIs match either the document's own URI or the
                    // quoted query text, when there is one.
                    if (term.getQuery() != null) {
                        addLabelQuery(termQuery, term.getQuery(), false);
                    }
                }
                
                // Add in property value querying to the term query
                PhraseQuery propQuery = new PhraseQuery();
                // Also matches documents that hold this URI as a property value.
                propQuery.add(new Term("prop_uri", uri.toString()));
                termQuery.add(propQuery, BooleanClause.Occur.SHOULD);
            }
            else if (term.getQuery() != null) {
                // Set up different searches over different fields
                Query textQuery = LuceneUtils.escapeIfInvalid(labelParser, term.getQuery());
                termQuery.add(textQuery, BooleanClause.Occur.SHOULD);
                
                textQuery = LuceneUtils.escapeIfInvalid(assertedTypeLabelParser, term.getQuery());
                termQuery.add(textQuery, BooleanClause.Occur.SHOULD);
                
                textQuery = LuceneUtils.escapeIfInvalid(inferredTypeLabelParser, term.getQuery());
                termQuery.add(textQuery, BooleanClause.Occur.SHOULD);
                
                textQuery = LuceneUtils.escapeIfInvalid(propTextParser, term.getQuery());   
                termQuery.add(textQuery, BooleanClause.Occur.SHOULD);
            }
        }

        // Deal with type
        EIURI typeURI = SearchProviderUtil.getType(request);
        // The type restriction accepts either asserted or inferred type, so subclass instances
        // found by inference are included.
        if (typeURI != null) {
            BooleanQuery typeQuery = new BooleanQuery();

            query.add(typeQuery, BooleanClause.Occur.MUST);

            PhraseQuery assertedType = new PhraseQuery();
            assertedType.add(new Term("asserted_type_uri", typeURI.toString()));
            typeQuery.add(assertedType, BooleanClause.Occur.SHOULD);

            PhraseQuery inferredType = new PhraseQuery();
            inferredType.add(new Term("inferred_type_uri", typeURI.toString()));
            typeQuery.add(inferredType, BooleanClause.Occur.SHOULD);
        }
        
        // A request with no location, term or type returns every document instead of none.
        if (query.clauses().isEmpty()) {
            query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
        }

        return query;
    }

    /*
     * Add a label query to the termQuery and match against label and property (additive label) text 
     */
    private void addLabelQuery(BooleanQuery termQuery, String label, boolean isSynonym) {
        try {
            // Construct a phrase quoted the query string to search on parsers
            String phraseQueryStr = "\"" + label + "\"";
            
            // Search on the label
            Query labelQuery = LuceneUtils.escapeIfInvalid(labelParser, phraseQueryStr);
            if (isSynonym) {
                // Synonym matches rank below exact-label matches, at 0.8 of normal weight.
                labelQuery.setBoost(.8f); 
            }
            termQuery.add(labelQuery, BooleanClause.Occur.SHOULD);
            
            // Search on the property value text
            labelQuery = LuceneUtils.escapeIfInvalid(propTextParser, phraseQueryStr); 
            if (isSynonym) {
                labelQuery.setBoost(.8f); 
            }
            termQuery.add(labelQuery, BooleanClause.Occur.SHOULD);
        } 
        catch (ParseException e) {
            // A label that fails to parse is skipped; other labels still go into the query.
            e.printStackTrace();
        }
    }
}
