/*
 * Runs the Lucene search provider end to end against the five-resource index that
 * SearchIndexFixture writes. Before each test, setUp writes that index to a fresh temporary
 * folder, builds a configuration that points at it, and creates and initializes a provider through
 * the factory. The tests cover free-text hits and their fields, class terms, institution and
 * provider limits, paging, file descriptor use, query escaping, the class count cache and the
 * deprecated count call. The ids helper reduces results to sorted resource ids, so assertions do
 * not depend on ranking order.
 */
package org.dorrorix.search.provider.lucene.search;

import static org.dorrorix.search.provider.lucene.search.SearchIndexFixture.HARBOR;
import static org.dorrorix.search.provider.lucene.search.SearchIndexFixture.LAB_A;
import static org.dorrorix.search.provider.lucene.search.SearchIndexFixture.LAKESIDE;
import static org.dorrorix.search.provider.lucene.search.SearchIndexFixture.RES;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.config.SearchConfiguration;
import org.dorrorix.search.provider.ClassCountResult;
import org.dorrorix.search.provider.CountResult;
import org.dorrorix.search.provider.SearchProvider;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;

public class LuceneSearchProviderTest extends TestCase {

    private SearchProvider provider;

    @Override
    protected void setUp() throws Exception {
        File index = Files.createTempDirectory("search-index").toFile();
        SearchIndexFixture.write(index);
        // Forward slashes keep backslashes out of the index path written into the configuration
        // text.
        SearchConfiguration config = new SearchConfiguration(new StringReader(
                "search.provider.factory=" + LuceneSearchProviderFactory.class.getName() + "\n"
                + LuceneSearchProviderFactory.INDEX_DIR + "=" + index.getPath().replace('\\', '/')));
        provider = new LuceneSearchProviderFactory().createSearchProvider(config);
        provider.init();
    }

    /**
     * Each part is optional; type is a local class name joined to the model namespace, so
     * "Instrument" becomes EIOntModel.NS + "Instrument".
     */
    private static SearchRequest request(SearchRequest.Term term, SearchRequest.Location location, String type) {
        SearchRequest request = new SearchRequest();
        request.setTerm(term);
        request.setLocation(location);
        if (type != null) {
            request.setBinding(new SearchRequest.TypeBinding(EIURI.create(EIOntModel.NS + type)));
        }
        return request;
    }

    private List<String> ids(SearchRequest request) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (SearchResult result : provider.query(request).getResults()) {
            // Stripping the RES prefix leaves the id the fixture gave the resource, such as "4";
            // sorting then makes the list comparable to a fixed expected list.
            ids.add(result.getEntity().getURI().toString().substring(RES.length()));
        }
        Collections.sort(ids);
        return ids;
    }

    public void testFreeTextQuery() throws Exception {
        SearchResultSet results = provider.query(request(new SearchRequest.Term("electron"), null, null));

        // Only resource 1 has electron in its label, type label or description, so exactly one hit
        // is expected.
        assertEquals(1, results.getTotalCount());
        SearchResult result = results.getResults().get(0);
        assertEquals(RES + "1", result.getURL());
        assertEquals("Scanning electron microscope", result.getEntity().getLabel());
        assertEquals("electron microscope", result.getType().getLabel());
        assertEquals("Harbor University", result.getInstitution().getLabel());
        assertEquals(LAB_A, result.getProvider().getURI().toString());
        // The snippet comes from the DTPropValue_description field the fixture writes, with the
        // property label, the matched word in <B> tags and ellipses around it.
        assertEquals("...description: Images cell surfaces with an <B>electron</B> beam...", result.getHighlight());
        assertEquals(3, provider.getInstitutions().size());
    }

    public void testModelClassTermMatchesAssertedInferredTypeAndSynonyms() throws Exception {
        EIURI microscope = EIURI.create(EIOntModel.NS + "Microscope");
        EIURI antibody = EIURI.create(EIOntModel.NS + "Antibody");

        assertEquals(List.of("1", "2"), ids(request(new SearchRequest.Term(microscope, "microscope"), null, null)));
        // "Anti-GFP" is asserted an antibody; the kit's label holds the synonym "immunoglobulin"
        assertEquals(List.of("3", "5"), ids(request(new SearchRequest.Term(antibody, "antibody"), null, null)));
    }

    public void testLocationLimits() throws Exception {
        EIURI labA = EIURI.create(LAB_A);

        assertEquals(List.of("2"), ids(request(null, new SearchRequest.Location(EIURI.create(LAKESIDE), null), null)));
        // Lab A provides resources 1 and 4, and the test expects both to stay when the Instrument
        // type is added, as a microscope and a microtome.
        assertEquals(List.of("1", "4"), ids(request(null, new SearchRequest.Location(null, labA), "Instrument")));
        assertEquals(List.of("1", "4"), ids(request(null, new SearchRequest.Location(null, labA), null)));
        // Harbor holds every resource except 2, which belongs to Lakeside.
        assertEquals(List.of("1", "3", "4", "5"),
                ids(request(null, new SearchRequest.Location(EIURI.create(HARBOR), null), null)));
    }

    public void testPaging() throws Exception {
        SearchRequest request = request(null, null, null);
        request.setStartIndex(3);
        request.setMaxResults(10);

        SearchResultSet results = provider.query(request);

        // With no term, location or type all five documents match; starting at index 3 leaves 5 -
        // 3 = 2 on the page even though up to 10 are allowed.
        assertEquals(5, results.getTotalCount());
        assertEquals(3, results.getStartIndex());
        assertEquals(2, results.getResults().size());
    }

    public void testSearchesCloseTheIndexFiles() throws Exception {
        // Counts open file descriptors through /proc/self/fd, so this check needs a system that
        // provides that folder.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            provider.getResourceCount(request(new SearchRequest.Term("microscope"), null, "Instrument"));
        }
        // Twenty counting calls must not add twenty descriptors, which one unclosed searcher per
        // call would do.
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }

    public void testInvalidQueryTextIsEscaped() throws Exception {
        // The unbalanced parenthesis must not make the query fail; the word before it still finds
        // the microtome, resource 4.
        assertEquals(List.of("4"), ids(request(new SearchRequest.Term("microtome ("), null, null)));
    }

    public void testResourceCountOfClassComesFromCache() throws Exception {
        SearchRequest request = request(null, null, "Microscope");

        ClassCountResult counts = provider.getResourceCount(request);

        // assertSame rather than assertEquals: a separately built request for the same type must
        // return the very object held in the cache.
        assertSame(counts, provider.getResourceCount(request(null, null, "Microscope")));
        assertEquals(2, counts.getClassCount().getCount());
        assertEquals("instrument", counts.getSuperClassCounts().get(0).getEntity().getLabel());
        // The two microscopes plus the microtome make 3 instruments; the second superclass covers
        // all 5 documents.
        assertEquals(3, counts.getSuperClassCounts().get(0).getCount());
        assertEquals(5, counts.getSuperClassCounts().get(1).getCount());
        assertEquals(2, counts.getSubClassCounts().size());
    }

    public void testResourceCountWithTermIsComputed() throws Exception {
        ClassCountResult counts =
                provider.getResourceCount(request(new SearchRequest.Term("electron"), null, "Microscope"));

        // With the term electron only resource 1 counts, both for the class and for its first
        // superclass.
        assertEquals(1, counts.getClassCount().getCount());
        assertEquals(1, counts.getSuperClassCounts().get(0).getCount());
        Iterator<CountResult> first = counts.getSubClassCounts().iterator();
        assertEquals("electron microscope", first.next().getEntity().getLabel());
        assertFalse("light microscope has no hit and is dropped", first.hasNext());
    }

    public void testCountIsDeprecated() throws Exception {
        try {
            // count is expected to throw a RuntimeException whose message is exactly "deprecated".
            provider.count(null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("deprecated", e.getMessage());
        }
    }
}
