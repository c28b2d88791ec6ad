package org.dorrorix.search.provider.lucene.search;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;

public class LuceneSearchUtil {
    private static final Log logger = LogFactory.getLog(LuceneSearchUtil.class);

    /**
     * Field names encode the property: "DTPropValue_" plus the label for datatype values,
     * "OBPropValue_" plus the label, "#URI_" and the value URI for object values.
     */
    static String DATATYPE_PROP_FIELD_PREFIX = "DTPropValue_";
    static String OBJECT_PROP_FIELD_PREFIX = "OBPropValue_";
    static String VALUE_URI_PREFIX = "#URI_";

    private static final int MAX_HIGHLIGHT_MATCHES = 3;

    /**
     * Utility method to get the property Lucene field name, relative to the given property label.
     * For object properties, the value URI string must be provided. Datatype properties directly provide the value
     * as their index value
     */
    public static String getPropertyFieldName(EIEntity propEntity, String valueURIStr) {
        // Example: label "has part" with value "urn:a" gives "OBPropValue_has_part#URI_urn:a";
        // with a null value it gives "DTPropValue_has_part".
        StringBuilder buf = new StringBuilder();

        if (valueURIStr != null) {
            buf.append(OBJECT_PROP_FIELD_PREFIX);
        } else {
            buf.append(DATATYPE_PROP_FIELD_PREFIX);
        }
        // Spaces become underscores and are turned back into spaces when read, so a label that
        // already had underscores comes back with spaces.
        buf.append(propEntity.getLabel().replace(' ', '_'));
        if (valueURIStr != null) {
            buf.append(VALUE_URI_PREFIX);
            buf.append(valueURIStr);
        }
        return buf.toString();
    }

    /**
     * Returns the label of the given property field name
     */
    public static String getPropertyLabel(String fieldName) {
        if (fieldName.startsWith(DATATYPE_PROP_FIELD_PREFIX)) {
            return fieldName.substring(DATATYPE_PROP_FIELD_PREFIX.length()).replace('_', ' ');
        }

        // Names without the datatype prefix must be object-property names containing "#URI_";
        // otherwise indexOf gives -1 and substring throws.
        int labelEnd = fieldName.indexOf(VALUE_URI_PREFIX);
        return fieldName.substring(OBJECT_PROP_FIELD_PREFIX.length(), labelEnd).replace('_', ' ');
    }

    /**
     * Returns the property value URI for the given property field name; null if not an object property field
     */
    public static String getPropertyValueURIString(String fieldName) {
        if (!fieldName.startsWith(OBJECT_PROP_FIELD_PREFIX)) {
            return null;
        }

        int labelEnd = fieldName.indexOf(VALUE_URI_PREFIX);
        if (labelEnd == -1) {
            return null;
        }

        // Everything after the first "#URI_" is the value URI.
        return fieldName.substring(labelEnd + VALUE_URI_PREFIX.length());
    }

    /*
     * Compute the highlight value
     */
    protected static String computeHighlight(Highlighter highlighter, Analyzer analyzer, EIOntModel ontModel,
                                             SearchRequest request, Query query, Document document,
                                             SearchResult result) {
        SearchRequest.Term term = request.getTerm();
        SearchRequest.TypeBinding binding = request.getBinding();

        // There must be a term or a datatype binding for highlighting to be relevant
        if ((term != null && term.getQuery() != null) ||
            (binding != null && !binding.getDataTypeProperties().isEmpty())) {
            StringBuilder highlights = new StringBuilder();
            boolean firstHighlight = true;
            int totalHighlightMatches = 0;

            // Compute highlights for the datatype and object property fields
            for (Fieldable f : document.getFields()) {
                String name = f.name();
                String strValue = f.stringValue();

                // Only handle tokenized datatype property and object property fields
                if (!f.isTokenized() ||
                    !(name.startsWith(DATATYPE_PROP_FIELD_PREFIX) || name.startsWith(OBJECT_PROP_FIELD_PREFIX))) {
                    continue;
                }

                // Try to get highlight
                String highlight = getHighlightForField(highlighter, analyzer, name, strValue);
                if (highlight == null) {
                    continue;
                }

                // We found a matching highlight. Build up a multi-part string using the property label as a separator
                if (firstHighlight) {
                    // The output looks like "...Label: fragment...Label: fragment...".
                    highlights.append("...");
                    firstHighlight = false;
                }
                String propLabel = LuceneSearchUtil.getPropertyLabel(name);
                if (propLabel != null) {
                    highlights.append(propLabel + ": ");
                }
                highlights.append(highlight);
                highlights.append("...");
                // The loop stops once MAX_HIGHLIGHT_MATCHES highlights have been added.
                if (++totalHighlightMatches >= MAX_HIGHLIGHT_MATCHES) {
                    break;
                }
            }

            // When no field yields a fragment this is an empty string, not null, and the caller
            // still sets it.
            return highlights.toString();

        } else {
            return null;
        }
    }

    private static String getHighlightForField(Highlighter highlighter, Analyzer analyzer, String fieldName,
                                               String fieldValue) {
        try {
            // Returns null when none of the query terms occur in this field's text.
            return highlighter.getBestFragment(analyzer, fieldName, fieldValue);
        } catch (InvalidTokenOffsetsException itoe) {
            // A field that fails to highlight is logged and skipped rather than failing the whole
            // result.
            logger.error(itoe);
            return null;
        } catch (IOException ioe) {
            logger.error(ioe);
            return null;
        }

    }

}
