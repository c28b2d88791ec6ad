package org.dorrorix.search.provider;

import org.dorrorix.model.EIURI;

/**
 * Helpers for search providers.
 */
public final class SearchProviderUtil {

    private SearchProviderUtil() {
    }

    /**
     * The class the request is bound to, or null when it has no type binding.
     */
    public static EIURI getType(SearchRequest request) {
        return request.getBinding() == null ? null : request.getBinding().getType();
    }
}
