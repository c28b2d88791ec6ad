/*
 * Finds each module's configuration file under the runtime home directory and reads or writes it.
 * getConfigFile chooses conf or test/conf from SPINRuntimeConfig. The search configuration is read
 * by SearchConfiguration itself. The two action configurations go through the private load and
 * write helpers, which unmarshal and marshal them as XML with JAXBUtils. A load given a default
 * skips the disk when the file is absent, and a write creates the folder first.
 */
package org.dorrorix.network.actions;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.bind.JAXBException;

import org.dorrorix.search.config.SearchConfiguration;
import org.jalvivik.tools.JAXBUtils;
import org.jalvivik.tools.config.SPINRuntimeConfig;

/**
 * Loads and writes the configuration of the search node's modules, one file each, in
 * <code>&lt;home&gt;/conf/</code>, or in <code>&lt;home&gt;/test/conf/</code> in test mode.
 */
public final class DorroRixConfigTool {

    /**
     * The configurable modules; each has its own file.
     */
    public enum DorroRixNetworkModules {
        DummyDataQueryAction, RDFQueryAction, SearchConfiguration;

        public String getFileName() {
            // The search configuration is a properties file and every other module an XML file,
            // e.g. RDFQueryAction gives RDFQueryAction.xml.
            return name() + (this == SearchConfiguration ? ".properties" : ".xml");
        }
    }

    private DorroRixConfigTool() {
    }

    public static File getConfigFile(DorroRixNetworkModules module) {
        String confDir = SPINRuntimeConfig.isRuntimeTest() ? "/test/conf/" : "/conf/";
        // This is plain string concatenation: with home /srv/node in test mode, the RDF action's
        // file is /srv/node/test/conf/RDFQueryAction.xml.
        return new File(SPINRuntimeConfig.getHomeDir() + confDir + module.getFileName());
    }

    public static SearchConfiguration loadEmptySearchConfiguration() throws IOException {
        // It is built from an empty reader, so no file is read.
        return new SearchConfiguration(new StringReader(""));
    }

    public static SearchConfiguration loadSearchConfiguration() throws IOException {
        return new SearchConfiguration(getConfigFile(DorroRixNetworkModules.SearchConfiguration));
    }

    public static DummyDataQueryActionConfig loadDummyDataQueryActionConfig() throws IOException, JAXBException {
        // With no default, a missing file is not skipped: FileReader throws FileNotFoundException.
        return load(DorroRixNetworkModules.DummyDataQueryAction, DummyDataQueryActionConfig.class, null);
    }

    public static RDFQueryActionConfig loadRDFQueryActionConfig() throws IOException, JAXBException {
        return load(DorroRixNetworkModules.RDFQueryAction, RDFQueryActionConfig.class, null);
    }

    /**
     * Loads the RDF query action's configuration, or gives the default when its file is absent.
     */
    public static RDFQueryActionConfig loadRDFQueryActionConfig(RDFQueryActionConfig defaultConfig)
            throws IOException, JAXBException {
        return load(DorroRixNetworkModules.RDFQueryAction, RDFQueryActionConfig.class, defaultConfig);
    }

    public static void writeRDFQueryActionConfig(RDFQueryActionConfig config) throws IOException, JAXBException {
        write(DorroRixNetworkModules.RDFQueryAction, config);
    }

    public static void writeDummyDataQueryActionConfig(DummyDataQueryActionConfig config)
            throws IOException, JAXBException {
        write(DorroRixNetworkModules.DummyDataQueryAction, config);
    }

    private static <T> T load(DorroRixNetworkModules module, Class<T> type, T defaultConfig)
            throws IOException, JAXBException {
        File file = getConfigFile(module);
        // Only a missing file falls back to the default; an existing file that does not unmarshal
        // still throws JAXBException.
        if (defaultConfig != null && !file.exists()) {
            return defaultConfig;
        }
        try (Reader reader = new FileReader(file)) {
            return JAXBUtils.unmarshalFromReader(reader, type);
        }
    }

    private static void write(DorroRixNetworkModules module, Object config) throws IOException, JAXBException {
        File file = getConfigFile(module);
        // Creates conf or test/conf when it is missing; FileWriter then replaces any earlier
        // content of the file.
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            JAXBUtils.marshalToWriter(config, writer);
        }
    }
}
