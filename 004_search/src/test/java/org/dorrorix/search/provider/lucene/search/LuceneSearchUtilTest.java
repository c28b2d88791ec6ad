package org.dorrorix.search.provider.lucene.search;

import junit.framework.TestCase;

import org.dorrorix.model.EIEntity;

public class LuceneSearchUtilTest extends TestCase {

    public void testPropertyFieldNames() {
        EIEntity property = EIEntity.create("http://x.org/hasPart", "has part");

        String datatypeField = LuceneSearchUtil.getPropertyFieldName(property, null);
        String objectField = LuceneSearchUtil.getPropertyFieldName(property, "urn:a#URI_b");

        assertEquals("DTPropValue_has_part", datatypeField);
        assertEquals("OBPropValue_has_part#URI_urn:a#URI_b", objectField);
        assertEquals("has part", LuceneSearchUtil.getPropertyLabel(datatypeField));
        assertEquals("has part", LuceneSearchUtil.getPropertyLabel(objectField));
        assertNull(LuceneSearchUtil.getPropertyValueURIString(datatypeField));
        assertEquals("urn:a#URI_b", LuceneSearchUtil.getPropertyValueURIString(objectField));
    }
}
