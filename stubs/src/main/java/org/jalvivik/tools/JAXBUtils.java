/*
 * Stand-in for the outside library org.jalvivik (no registry serves it): JAXB helpers, written
 * from their callers in this project.
 */
package org.jalvivik.tools;

import java.io.Reader;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Marshals JAXB-annotated objects to and from character streams.
 */
public final class JAXBUtils {

    private JAXBUtils() {
    }

    /**
     * Writes the object as formatted XML to the writer.
     */
    public static void marshalToWriter(Object object, Writer writer) throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(object, writer);
    }

    /**
     * Reads an object of the given class from the XML in the reader.
     */
    public static <T> T unmarshalFromReader(Reader reader, Class<T> type) throws JAXBException {
        return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(reader));
    }
}
