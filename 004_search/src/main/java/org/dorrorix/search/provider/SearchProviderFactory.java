package org.dorrorix.search.provider;

import java.io.IOException;

import org.dorrorix.search.config.SearchConfiguration;

/**
 * Builds a {@link SearchProvider} from the search configuration. Implementations have a public
 * no-argument constructor: the configuration names the class to create.
 */
public interface SearchProviderFactory {

    SearchProvider createSearchProvider(SearchConfiguration config) throws IOException;
}
