/*
 * Checks how property field names are built and parsed, and that a highlight built from those
 * fields is capped.
 */
package org.dorrorix.search.provider.lucene.search;

import junit.framework.TestCase;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.util.Version;
import org.dorrorix.model.EIEntity;
import org.dorrorix.search.provider.SearchRequest;

public class LuceneSearchUtilTest extends TestCase {

    public void testPropertyFieldNames() {
        EIEntity property = EIEntity.create("http://x.org/hasPart", "has part");

        String datatypeField = LuceneSearchUtil.getPropertyFieldName(property, null);
        String objectField = LuceneSearchUtil.getPropertyFieldName(property, "urn:a#URI_b");

        // Spaces in the property label become underscores, and getPropertyLabel turns them back,
        // so has part and has_part map onto each other.
        assertEquals("DTPropValue_has_part", datatypeField);
        // The value URI itself contains #URI_, yet it comes back whole, so the name is split at
        // the first #URI_ marker; the datatype field has no value part and gives null.
        assertEquals("OBPropValue_has_part#URI_urn:a#URI_b", objectField);
        assertEquals("has part", LuceneSearchUtil.getPropertyLabel(datatypeField));
        assertEquals("has part", LuceneSearchUtil.getPropertyLabel(objectField));
        assertNull(LuceneSearchUtil.getPropertyValueURIString(datatypeField));
        assertEquals("urn:a#URI_b", LuceneSearchUtil.getPropertyValueURIString(objectField));
    }

    public void testHighlightKeepsAtMostThreeFields() {
        Document document = new Document();
        for (int i = 0; i < 5; i++) {
            document.add(new Field("DTPropValue_note_" + i, "laser " + i, Field.Store.YES, Field.Index.ANALYZED));
        }
        SearchRequest request = new SearchRequest();
        request.setTerm(new SearchRequest.Term("laser"));
        // The query targets the label field while the document holds only DTPropValue fields, and
        // the highlight is still taken from those fields.
        Query query = new TermQuery(new Term("label", "laser"));

        String highlight = LuceneSearchUtil.computeHighlight(new Highlighter(new QueryScorer(query)),
                new StandardAnalyzer(Version.LUCENE_30), null, request, query, document, null);

        // All five fields match laser, but only notes 0 to 2 appear, each as a spaced label, a
        // colon and the marked snippet between ellipses.
        assertEquals("...note 0: <B>laser</B> 0...note 1: <B>laser</B> 1...note 2: <B>laser</B> 2...", highlight);
    }
}
