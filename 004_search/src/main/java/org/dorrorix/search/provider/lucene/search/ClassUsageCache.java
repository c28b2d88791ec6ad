/*
 * Counts the indexed resources of a class and of each of its superclasses and subclasses, and
 * keeps the answer per class URI. getClassCount looks up the request's type in the map, and on a
 * miss compute opens a read-only searcher, asks the ontology model for the class's entity,
 * superclasses and subclasses, and runs one hit-count query for each. A resource counts for a
 * class when that class is its asserted type or one of its inferred types. Nothing in the class
 * clears the map, so counts reflect the index as it was on the first lookup.
 */
package org.dorrorix.search.provider.lucene.search;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.ClassCountResult;
import org.dorrorix.search.provider.CountResult;
import org.dorrorix.search.provider.SearchProviderUtil;
import org.dorrorix.search.provider.SearchRequest;

/**
 * Number of indexed resources of a class (asserted or inferred), of each of its superclasses and
 * of each of its subclasses. Computed from the index the first time a class is asked, then kept.
 */
public class ClassUsageCache implements LuceneSearchIndexSchema {

    private final EIOntModel dorrorixOntModel;
    private final Directory dir;
    /**
     * Keyed by the requested type URI; a request with no type is stored under the null key, which
     * HashMap allows.
     */
    private final Map<EIURI, ClassCountResult> cache = new HashMap<EIURI, ClassCountResult>();

    public ClassUsageCache(EIOntModel dorrorixOntModel, Directory dir) {
        this.dorrorixOntModel = dorrorixOntModel;
        this.dir = dir;
    }

    /**
     * Counts for the request's type; for a request with no type, the count of all resources.
     */
    public synchronized ClassCountResult getClassCount(SearchRequest request) {
        EIURI type = SearchProviderUtil.getType(request);
        ClassCountResult result = cache.get(type);
        // On a miss the counts are computed while the method's lock is held, so a second caller
        // for the same class waits and then reads the stored result instead of querying again.
        if (result == null) {
            try {
                result = compute(type);
            } catch (IOException e) {
                // Wrapped because the method declares no checked exception; nothing is stored on
                // failure, so the next call tries again.
                throw new UncheckedIOException(e);
            }
            cache.put(type, result);
        }
        return result;
    }

    private ClassCountResult compute(EIURI type) throws IOException {
        // The stored result carries a new request holding only the type binding, so the caller's
        // term or location never ends up in the cached value.
        SearchRequest classRequest = new SearchRequest();
        if (type != null) {
            classRequest.setBinding(new SearchRequest.TypeBinding(type));
        }
        ClassCountResult result = new ClassCountResult(classRequest);
        IndexSearcher searcher = new IndexSearcher(dir, true);
        try {
            // Untyped request: only the count of every document in the index, with no class entity
            // and no super or subclass lists.
            if (type == null) {
                result.setClassCount(new CountResult(null, count(searcher, new MatchAllDocsQuery())));
                return result;
            }
            // A class missing from the ontology model still gets an entity, labelled with the text
            // of its own URI.
            EIEntity entity = dorrorixOntModel.getEntity(type);
            result.setClassCount(new CountResult(entity == null ? EIEntity.create(type, type.toString()) : entity,
                    count(searcher, type)));
            List<CountResult> superClassCounts = new ArrayList<CountResult>();
            for (EIEntity superClass : dorrorixOntModel.getSuperClasses(type)) {
                superClassCounts.add(new CountResult(superClass, count(searcher, superClass.getURI())));
            }
            result.setSuperClassCounts(superClassCounts);
            // A TreeSet returns the subclass counts in CountResult's natural order and keeps only
            // one of any entries that compare equal.
            TreeSet<CountResult> subClassCounts = new TreeSet<CountResult>();
            for (EIEntity subClass : dorrorixOntModel.getSubClasses(type)) {
                subClassCounts.add(new CountResult(subClass, count(searcher, subClass.getURI())));
            }
            result.setSubClassCounts(subClassCounts);
            return result;
        } finally {
            // Closing in finally releases the index files even when one of the counts throws.
            searcher.close();
        }
    }

    private static int count(IndexSearcher searcher, EIURI type) throws IOException {
        BooleanQuery query = new BooleanQuery();
        // SHOULD on both clauses lets a document match if either field holds the class URI; a
        // document with both is still one hit.
        query.add(new TermQuery(new Term("asserted_type_uri", type.toString())), BooleanClause.Occur.SHOULD);
        query.add(new TermQuery(new Term("inferred_type_uri", type.toString())), BooleanClause.Occur.SHOULD);
        return count(searcher, query);
    }

    private static int count(IndexSearcher searcher, Query query) throws IOException {
        // Only the total is read, so a single top document is enough.
        return searcher.search(query, 1).totalHits;
    }
}
