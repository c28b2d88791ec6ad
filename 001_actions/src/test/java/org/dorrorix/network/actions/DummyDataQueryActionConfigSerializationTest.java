/*
 * Checks that a DummyDataQueryActionConfig built from two fixed strings survives a JAXB round trip
 * by handing the object and its class to the shared JAXBRoundTrip helper.
 */
package org.dorrorix.network.actions;

import junit.framework.TestCase;

/**
 * Tests serialization of DummyDataQueryActionConfig.
 */
public final class DummyDataQueryActionConfigSerializationTest extends TestCase {

    /**
     * Tests serialization of DummyDataQueryActionConfig.
     */
    public void testJAXBRoundTrip() throws Exception {

        DummyDataQueryActionConfig config = new DummyDataQueryActionConfig(
                "asjkdhkajshdfjkahsf", "askfaklsfhaklsfhklashfklas");
        JAXBRoundTrip.doRoundTrip(config, DummyDataQueryActionConfig.class);
    }
}
