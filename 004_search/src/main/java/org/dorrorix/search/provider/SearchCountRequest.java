package org.dorrorix.search.provider;

/**
 * A request for counts through the deprecated {@link SearchProvider#count}.
 */
public class SearchCountRequest {
}
