/*
 * Turns a search configuration into a Lucene-backed provider: it reads the index folder path,
 * opens that folder as a Lucene directory, and loads the Spring context from services-config.xml
 * to get the ontology model and institution registry. It then wires these together with one
 * StandardAnalyzer into the provider, its query builder and a class usage cache.
 */
package org.dorrorix.search.provider.lucene.search;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.search.config.SearchConfiguration;
import org.dorrorix.search.provider.SearchProvider;
import org.dorrorix.search.provider.SearchProviderFactory;
import org.dorrorix.services.InstitutionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Builds a {@link LuceneSearchProvider} over the index folder that the configuration names in
 * {@value #INDEX_DIR}, with the ontology model and institution registry of
 * <code>services-config.xml</code>.
 */
public class LuceneSearchProviderFactory implements SearchProviderFactory {

    public static final String INDEX_DIR = "search.lucene.index.dir";

    @Override
    public SearchProvider createSearchProvider(SearchConfiguration config) throws IOException {
        String indexDir = config.getProperties().getProperty(INDEX_DIR);
        // A missing setting fails here with an IOException naming the key, before any file is
        // opened or any context is loaded.
        if (indexDir == null) {
            throw new IOException(INDEX_DIR + " is not set in the search configuration");
        }
        Directory dir = FSDirectory.open(new File(indexDir));
        ApplicationContext context = new ClassPathXmlApplicationContext("services-config.xml");
        EIOntModel ontModel = context.getBean(EIOntModel.class);
        // One analyzer instance is shared by the provider and the query builder, and one directory
        // by the provider and the cache.
        Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
        return new LuceneSearchProvider(ontModel, context.getBean(InstitutionRegistry.class), dir, analyzer,
                new LuceneSearchQueryBuilder(ontModel, analyzer), new ClassUsageCache(ontModel, dir));
    }
}
