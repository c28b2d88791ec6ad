package org.dorrorix.search.provider;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dorrorix.model.EIURI;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A search: an optional term, location and type binding, and the page of results wanted. It
 * travels as URL parameters too: see {@link #toURLParams()} and {@link #SearchRequest(String)}.
 */
public class SearchRequest implements IsSerializable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_MAX_RESULTS = 10;

    static final String TERM = "term";
    static final String TERM_URI = "termURI";
    static final String INSTITUTION = "institution";
    static final String PROVIDER = "provider";
    static final String TYPE = "type";
    static final String START = "start";
    static final String MAX = "max";

    private Term term;
    private Location location;
    private TypeBinding binding;
    private int startIndex = 0;
    private int maxResults = DEFAULT_MAX_RESULTS;

    public SearchRequest() {
    }

    /**
     * Builds a request from the URL parameters that {@link #toURLParams()} writes.
     */
    public SearchRequest(String urlParams) {
        Map<String, String> params = new HashMap<String, String>();
        for (String param : urlParams.split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                params.put(param.substring(0, eq), decode(param.substring(eq + 1)));
            }
        }
        if (params.containsKey(TERM) || params.containsKey(TERM_URI)) {
            term = new Term(EIURI.create(params.get(TERM_URI)), params.get(TERM));
        }
        if (params.containsKey(INSTITUTION) || params.containsKey(PROVIDER)) {
            location = new Location(EIURI.create(params.get(INSTITUTION)), EIURI.create(params.get(PROVIDER)));
        }
        if (params.containsKey(TYPE)) {
            binding = new TypeBinding(EIURI.create(params.get(TYPE)));
        }
        if (params.containsKey(START)) {
            startIndex = Integer.parseInt(params.get(START));
        }
        if (params.containsKey(MAX)) {
            maxResults = Integer.parseInt(params.get(MAX));
        }
    }

    /**
     * The request as URL parameters: term text and URI, location institution and provider URI,
     * type, start index and max results.
     */
    public String toURLParams() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (term != null) {
            params.put(TERM, term.getQuery());
            params.put(TERM_URI, term.getURI());
        }
        if (location != null) {
            params.put(INSTITUTION, location.getInstitution());
            params.put(PROVIDER, location.getURI());
        }
        if (binding != null) {
            params.put(TYPE, binding.getType());
        }
        params.put(START, startIndex);
        params.put(MAX, maxResults);
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                buf.append(buf.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                        .append(encode(param.getValue().toString()));
            }
        }
        return buf.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(Term term) {
        this.term = term;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public TypeBinding getBinding() {
        return binding;
    }

    public void setBinding(TypeBinding binding) {
        this.binding = binding;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    @Override
    public String toString() {
        return "SearchRequest[" + toURLParams() + "]";
    }

    /**
     * What is searched for: free text, or the URI of a class, resource or property value with
     * its label as text.
     */
    public static class Term implements IsSerializable, Serializable {

        private static final long serialVersionUID = 1L;

        private EIURI uri;
        private String query;

        /** For serialization. */
        public Term() {
        }

        public Term(String query) {
            this(null, query);
        }

        public Term(EIURI uri, String query) {
            this.uri = uri;
            this.query = query;
        }

        public EIURI getURI() {
            return uri;
        }

        public String getQuery() {
            return query;
        }
    }

    /**
     * Where the resources are: an institution, a resource provider, or both.
     */
    public static class Location implements IsSerializable, Serializable {

        private static final long serialVersionUID = 1L;

        private EIURI institution;
        private EIURI uri;

        /** For serialization. */
        public Location() {
        }

        /**
         * @param institution the institution URI, or null
         * @param uri the resource provider URI, or null
         */
        public Location(EIURI institution, EIURI uri) {
            this.institution = institution;
            this.uri = uri;
        }

        public EIURI getInstitution() {
            return institution;
        }

        public EIURI getURI() {
            return uri;
        }
    }

    /**
     * The class the resources must have, with property value constraints.
     */
    public static class TypeBinding implements IsSerializable, Serializable {

        private static final long serialVersionUID = 1L;

        private EIURI type;
        private HashMap<EIURI, String> dataTypeProperties = new HashMap<EIURI, String>();
        private HashMap<EIURI, EIURI> objectProperties = new HashMap<EIURI, EIURI>();

        /** For serialization. */
        public TypeBinding() {
        }

        public TypeBinding(EIURI type) {
            this.type = type;
        }

        public EIURI getType() {
            return type;
        }

        /** Datatype property constraints: the value text by property URI. */
        public Map<EIURI, String> getDataTypeProperties() {
            return dataTypeProperties;
        }

        /** Object property constraints: the value URI by property URI. */
        public Map<EIURI, EIURI> getObjectProperties() {
            return objectProperties;
        }
    }
}
