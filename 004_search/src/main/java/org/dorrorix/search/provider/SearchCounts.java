package org.dorrorix.search.provider;

/**
 * The answer of the deprecated {@link SearchProvider#count}.
 */
public class SearchCounts {
}
