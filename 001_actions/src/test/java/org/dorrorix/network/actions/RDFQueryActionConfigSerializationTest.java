package org.dorrorix.network.actions;

import junit.framework.TestCase;

/**
 * Tests to JAXB serialization for <code>RDFQueryActionConfig</code>.
 */
public class RDFQueryActionConfigSerializationTest extends TestCase {

    /**
     * Tests serialization for <code>RDFQueryActionConfig</code>.
     */
    public void testJAXBRoundTrip() throws Exception {
        
        // The URL is an arbitrary string. Only equality after the round trip matters.
        RDFQueryActionConfig config = new RDFQueryActionConfig("asjkdhkajshdfjkahsf");
        
        JAXBRoundTrip.doRoundTrip(config, RDFQueryActionConfig.class);
    }
}
