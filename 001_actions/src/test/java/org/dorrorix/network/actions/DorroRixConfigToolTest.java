/*
 * Exercises DorroRixConfigTool's loaders and writers against real files under the SPIN home's
 * test/conf directory. Each file-based test builds a config and puts it on disk in one of three
 * ways: JAXB marshalling, Properties.store, or the tool's own write method. It then loads the
 * config back through the tool and compares fields. makeFile derives the path from a module's file
 * name, and deleteFileAfter runs the checks inside an Op and removes the file in a finally block.
 * SPIN runtime test mode is switched on in the constructor, before any load or write.
 */
package org.dorrorix.network.actions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.dorrorix.search.config.SearchConfiguration;
import org.jalvivik.tools.JAXBUtils;
import org.jalvivik.tools.RandomTool;
import org.jalvivik.tools.config.SPINRuntimeConfig;

/**
 * Tests <code>DorroRixConfigTool</code>.
 * 
 */
public final class DorroRixConfigToolTest extends TestCase {
    
    
    public DorroRixConfigToolTest() {
        
        // JUnit 3 creates a new instance for every test method, so this puts the runtime into test
        // mode before each test body runs.
        SPINRuntimeConfig.setRuntimeTest();        
    }

    /**
     * Test loading an empty SearchConfiguration object.
     */
    public void testLoadEmptySearchConfiguration() throws Exception {
        
        SearchConfiguration config = DorroRixConfigTool.loadEmptySearchConfiguration();
        
        assertNotNull(config);
        assertNotNull(config.getProperties());
        assertTrue(config.getProperties().isEmpty());
    }
    
    /**
     * Test loading of DummyDataQueryActionConfig object.
     */
    public void testLoadDummyDataQueryActionConfig() throws Exception {
        
        // The path comes from the same enum file name the tool uses, so the assertions only pass
        // if the tool reads this exact file.
        final File file = makeFile(DorroRixConfigTool.DorroRixNetworkModules.DummyDataQueryAction.getFileName());
        final String uri = RandomTool.randomString();
        final String label = RandomTool.randomString();       
        final DummyDataQueryActionConfig config = new DummyDataQueryActionConfig(uri, label);
        
        // Marshalling happens inside the Op so that the file is deleted even if writing or an
        // assertion fails.
        deleteFileAfter(file, new Op() {
        
            @Override
            public void perform() throws Exception {

                // marshal input 
                marshalToFile(file, config);
                
                // The load is called with no arguments, so the random uri and label can only match
                // if they were read back from the file just written.
                DummyDataQueryActionConfig out = DorroRixConfigTool.loadDummyDataQueryActionConfig();
                
                Assert.assertNotNull(out);
                Assert.assertEquals(uri, out.getInstitutionURI());
                Assert.assertEquals(label, out.getInstitutionLabel());
            }
        });
    }
    
    /**
     * Test loading of RDFQueryActionConfig object.
     */
    public void testLoadRDFQueryActionConfig() throws Exception {
        
        final File file = makeFile(DorroRixConfigTool.DorroRixNetworkModules.RDFQueryAction.getFileName());
        final String url = RandomTool.randomString();
        final RDFQueryActionConfig config = new RDFQueryActionConfig(url);
        
        deleteFileAfter(file, new Op() {
        
            @Override
            public void perform() throws Exception {                
    
                // marshal input 
                marshalToFile(file, config);
                
                RDFQueryActionConfig out = DorroRixConfigTool.loadRDFQueryActionConfig();
                
                Assert.assertNotNull(out);
                Assert.assertEquals(url, out.getRepositoryURL());
            }
        });
    }
    
    /**
     * Test loading of RDFQueryActionConfig object with a default value specified.
     */
    public void testLoadRDFQueryActionConfigWithDefault() throws Exception {      
        
        final String url = RandomTool.randomString();        
        final RDFQueryActionConfig defaultConfig = new RDFQueryActionConfig(url);
     
        // No file is written in this test, so the assertions expect the URL of the supplied
        // default to come back.
        RDFQueryActionConfig out = DorroRixConfigTool.loadRDFQueryActionConfig(defaultConfig);
        
        assertNotNull(out);
        assertEquals(url, out.getRepositoryURL());
        assertEquals(defaultConfig.getRepositoryURL(), out.getRepositoryURL());
    }
    
    /**
     * Tests the loading of the search.properties conifguration object.
     */
    public void testLoadSearchConfig() throws Exception {
        
        final File file = makeFile(DorroRixConfigTool.DorroRixNetworkModules.SearchConfiguration.getFileName());
        // This builds an anonymous HashMap subclass whose instance initializer adds three random
        // key/value pairs.
        final Map<String, String> props = new HashMap<String,String>() {{
            put(RandomTool.randomString(), RandomTool.randomString());
            put(RandomTool.randomString(), RandomTool.randomString());
            put(RandomTool.randomString(), RandomTool.randomString());            
        }};
        
        // An empty reader gives a configuration with no properties, which the next two asserts
        // confirm before any values are added.
        SearchConfiguration config = new SearchConfiguration(new StringReader(""));        
        assertNotNull(config.getProperties());
        assertTrue(config.getProperties().isEmpty());
        
        // write the properties into the config object and the properties file
        config.getProperties().putAll(props);
        // try-with-resources closes the writer, which flushes the properties to disk before the
        // tool reads the file later.
        try (FileWriter writer = new FileWriter(file)) {
            config.getProperties().store(writer, "");
        }
        
        deleteFileAfter(file, new Op() {
        
            @Override
            public void perform() throws Exception {                
    
                SearchConfiguration out = DorroRixConfigTool.loadSearchConfiguration();
                
                Assert.assertNotNull(out);
                
                // Only the generated keys are checked, so any extra properties in the loaded
                // configuration do not fail the test.
                for (String testKey : props.keySet()) {
    
                    Assert.assertEquals(props.get(testKey), out.getProperties().getProperty(testKey));
                }                
            }
        });
    }
    
    /**
     * Test writing an RDFQueryActionConfig object to disk.
     */
    public void testWriteRDFQueryActionConfig() throws Exception {
        
        final String url = RandomTool.randomString();
        final RDFQueryActionConfig config = new RDFQueryActionConfig(url);
        
        // The tool writes the file itself here; the path computed afterwards is only used to
        // delete that file once the load has been checked.
        DorroRixConfigTool.writeRDFQueryActionConfig(config);

        final File file = makeFile(DorroRixConfigTool.DorroRixNetworkModules.RDFQueryAction.getFileName());

        deleteFileAfter(file, new Op() {
        
            @Override
            public void perform() throws Exception {
                
                // This round trip succeeds only if the tool's write and load methods agree on the
                // file location and format.
                RDFQueryActionConfig outputConfig = DorroRixConfigTool.loadRDFQueryActionConfig();
                
                Assert.assertNotNull(outputConfig);
                Assert.assertEquals(url, outputConfig.getRepositoryURL());
            }
        });
    }
    
    /**
     * Test writing a DummyDataQueryActionConfig object to disk.
     */
    public void testWriteDummyDataQueryActionConfig() throws Exception {
        
        final String uri = RandomTool.randomString();
        final String label = RandomTool.randomString();        
        final DummyDataQueryActionConfig config = new DummyDataQueryActionConfig(uri, label);
        
        // The write happens before deleteFileAfter, so the file is cleaned up only by the finally
        // block that runs after the load check.
        DorroRixConfigTool.writeDummyDataQueryActionConfig(config);

        final File file = makeFile(DorroRixConfigTool.DorroRixNetworkModules.DummyDataQueryAction.getFileName());

        deleteFileAfter(file, new Op() {
        
            @Override
            public void perform() throws Exception {
                
                DummyDataQueryActionConfig outputConfig = DorroRixConfigTool.loadDummyDataQueryActionConfig();
                
                Assert.assertNotNull(outputConfig);
                Assert.assertEquals(uri, outputConfig.getInstitutionURI());
                Assert.assertEquals(label, outputConfig.getInstitutionLabel());                
            }
        });
    }
    
    /**
     * Test the file names of the network modules.
     */
    public void testDorroRixNetworkModules() throws Exception {
               
        // File names are the enum constant's name plus a suffix, e.g. RDFQueryAction gives
        // "RDFQueryAction.xml".
        assertEquals(
                DorroRixConfigTool.DorroRixNetworkModules.DummyDataQueryAction.name() + ".xml", 
                DorroRixConfigTool.DorroRixNetworkModules.DummyDataQueryAction.getFileName());
        assertEquals(
                DorroRixConfigTool.DorroRixNetworkModules.RDFQueryAction.name() + ".xml", 
                DorroRixConfigTool.DorroRixNetworkModules.RDFQueryAction.getFileName());
        // SearchConfiguration is the one module with a .properties suffix instead of .xml,
        // matching the Properties.store format used in testLoadSearchConfig.
        assertEquals(
                DorroRixConfigTool.DorroRixNetworkModules.SearchConfiguration.name() + ".properties", 
                DorroRixConfigTool.DorroRixNetworkModules.SearchConfiguration.getFileName());
    }
    
    // Marshal the supplied object to the file
    void marshalToFile(File file, Object configForOutput) throws IOException, JAXBException {
        // These checks only run when the JVM is started with assertions enabled (-ea).
        assert file != null;
        assert configForOutput != null;
        
        if (!file.exists()) {
            file.createNewFile();    
        }
        
        FileWriter w = new FileWriter(file);
        
        try {
            
            JAXBUtils.marshalToWriter(configForOutput, w);
            
        } finally {
            
            // Closing the writer in finally releases the file handle even if marshalling throws,
            // so the later delete is not blocked by an open stream.
            w.close();
        }
    }
    
    /**
     * Returns reference to test file object.
     * 
     * @param name Name of a file located in <spin>/test/conf directory of a project.
     * @return File that corresponds to the input name.
     */
    private static File makeFile(String name) throws Exception {
        // With a home directory of "/h" and name "RDFQueryAction.xml" this gives
        // "/h/test/conf/RDFQueryAction.xml"; getCanonicalFile also resolves ".." segments and
        // symbolic links.
        return new File(SPINRuntimeConfig.getHomeDir() + "/test/conf/" + name).getCanonicalFile();
    }
    
    /**
     * Deletes a file after an operation on that file has occured.
     * 
     * @param file File to be deleted.
     * @param fileAction <code>Op</code> to be perfomred on file.
     */
    private static void deleteFileAfter(File file, Op fileAction) throws Exception {        
        
        // A null Op means nothing runs and the file is left in place.
        if (fileAction != null) {
            
            try {
                fileAction.perform();
                
            } finally {
                
                // This runs even when perform throws, for example on a failed assertion; the
                // boolean result of delete is not checked.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * File action on file interface.
     */
    static interface Op {
        
        /**
         * Declaring Exception lets the anonymous bodies call JAXB, IO and tool methods without
         * wrapping their checked exceptions.
         */
        public void perform() throws Exception;
    }
}
