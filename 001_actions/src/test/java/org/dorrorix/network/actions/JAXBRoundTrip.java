package org.dorrorix.network.actions;

import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.Assert;

import org.jalvivik.tools.JAXBUtils;

/**
 * Marshals an object to XML and back, and checks that the copy equals the original.
 */
final class JAXBRoundTrip {

    static <T> void doRoundTrip(T object, Class<T> type) throws Exception {
        StringWriter xml = new StringWriter();
        JAXBUtils.marshalToWriter(object, xml);
        Assert.assertEquals(object, JAXBUtils.unmarshalFromReader(new StringReader(xml.toString()), type));
    }
}
