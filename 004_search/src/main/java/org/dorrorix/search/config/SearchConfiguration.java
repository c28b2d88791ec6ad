package org.dorrorix.search.config;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * The search back end's settings, read from a properties file.
 */
public class SearchConfiguration {

    /** Class name of the {@link org.dorrorix.search.provider.SearchProviderFactory} to use. */
    public static final String SEARCH_PROVIDER_FACTORY = "search.provider.factory";

    private final Properties properties = new Properties();

    public SearchConfiguration(Reader reader) throws IOException {
        properties.load(reader);
    }

    public SearchConfiguration(File file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        }
    }

    public Properties getProperties() {
        return properties;
    }

    public String getSearchProviderFactoryClass() {
        return properties.getProperty(SEARCH_PROVIDER_FACTORY);
    }
}
