package org.dorrorix.lexical.lucene;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;

/**
 * Lucene helpers.
 */
public final class LuceneUtils {

    private LuceneUtils() {
    }

    /**
     * Parses the text; text that is not valid query syntax is escaped and parsed as plain words.
     */
    public static Query escapeIfInvalid(QueryParser parser, String text) throws ParseException {
        try {
            return parser.parse(text);
        } catch (ParseException e) {
            return parser.parse(QueryParser.escape(text));
        }
    }
}
