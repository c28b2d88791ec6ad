package org.dorrorix.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.apache.jena.vocabulary.SKOS;

/**
 * The resource ontology: its classes (in the order of their labels) with their labels and
 * synonyms, their super- and subclasses, and the property that links a resource of a class to
 * its provider. Read from a Turtle file on the classpath, by default {@value #DEFAULT_ONTOLOGY}.
 */
public class EIOntModel {

    public static final String DEFAULT_ONTOLOGY = "dorrorix-ontology.ttl";
    public static final String NS = "http://dorrorix.org/ontology#";

    private final Map<EIURI, EIEntity> classes = new LinkedHashMap<EIURI, EIEntity>();
    private final Map<EIURI, List<String>> labels = new LinkedHashMap<EIURI, List<String>>();
    private final Map<EIURI, List<EIURI>> superClasses = new LinkedHashMap<EIURI, List<EIURI>>();
    private final Map<EIURI, EIURI> providerProperties = new LinkedHashMap<EIURI, EIURI>();

    public EIOntModel() throws IOException {
        this(DEFAULT_ONTOLOGY);
    }

    public EIOntModel(String resource) throws IOException {
        Model model = ModelFactory.createDefaultModel();
        try (InputStream in = EIOntModel.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Ontology " + resource + " is not on the classpath");
            }
            RDFDataMgr.read(model, in, Lang.TURTLE);
        }
        Property providerProperty = model.createProperty(NS, "resourceProviderProperty");
        List<Resource> modelClasses = model.listSubjectsWithProperty(RDF.type, OWL.Class).toList();
        modelClasses.sort(Comparator.comparing(c -> c.getRequiredProperty(RDFS.label).getString()));
        for (Resource c : modelClasses) {
            EIURI uri = EIURI.create(c.getURI());
            List<String> classLabels = new ArrayList<String>();
            classLabels.add(c.getRequiredProperty(RDFS.label).getString());
            for (RDFNode synonym : model.listObjectsOfProperty(c, SKOS.altLabel).toList()) {
                classLabels.add(synonym.asLiteral().getString());
            }
            classes.put(uri, EIEntity.create(uri, classLabels.get(0)));
            labels.put(uri, classLabels);
            List<EIURI> parents = new ArrayList<EIURI>();
            for (RDFNode parent : model.listObjectsOfProperty(c, RDFS.subClassOf).toList()) {
                parents.add(EIURI.create(parent.asResource().getURI()));
            }
            superClasses.put(uri, parents);
            if (c.hasProperty(providerProperty)) {
                providerProperties.put(uri, EIURI.create(c.getPropertyResourceValue(providerProperty).getURI()));
            }
        }
    }

    public boolean isModelClassURI(String uri) {
        return classes.containsKey(EIURI.create(uri));
    }

    /**
     * The class with its label, or null when the URI names no class of the model.
     */
    public EIEntity getEntity(EIURI classURI) {
        return classes.get(classURI);
    }

    public Collection<EIEntity> getClasses() {
        return Collections.unmodifiableCollection(classes.values());
    }

    /**
     * The class's label followed by its synonyms; empty for a URI that names no class.
     */
    public List<String> getLabels(EIURI classURI) {
        List<String> classLabels = labels.get(classURI);
        return classLabels == null ? Collections.<String>emptyList() : classLabels;
    }

    /**
     * All superclasses of the class, nearest first.
     */
    public List<EIEntity> getSuperClasses(EIURI classURI) {
        Set<EIURI> found = new LinkedHashSet<EIURI>();
        List<EIURI> queue = new ArrayList<EIURI>(superClassesOf(classURI));
        for (int i = 0; i < queue.size(); i++) {
            if (found.add(queue.get(i))) {
                queue.addAll(superClassesOf(queue.get(i)));
            }
        }
        return entities(found);
    }

    /**
     * All subclasses of the class, direct and indirect.
     */
    public List<EIEntity> getSubClasses(EIURI classURI) {
        List<EIEntity> result = new ArrayList<EIEntity>();
        EIEntity entity = classes.get(classURI);
        for (EIEntity c : classes.values()) {
            if (entity != null && getSuperClasses(c.getURI()).contains(entity)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * The property that links a resource of the class to its provider, declared on the class or
     * inherited from its nearest superclass that declares one; null when there is none.
     */
    public EIURI getResourceProviderProperty(EIURI classURI) {
        if (providerProperties.containsKey(classURI)) {
            return providerProperties.get(classURI);
        }
        for (EIEntity superClass : getSuperClasses(classURI)) {
            if (providerProperties.containsKey(superClass.getURI())) {
                return providerProperties.get(superClass.getURI());
            }
        }
        return null;
    }

    /**
     * Every property that links a resource to its provider, whatever its class.
     */
    public Collection<EIURI> getResourceProviderProperties() {
        return new LinkedHashSet<EIURI>(providerProperties.values());
    }

    private List<EIURI> superClassesOf(EIURI classURI) {
        List<EIURI> parents = superClasses.get(classURI);
        return parents == null ? Collections.<EIURI>emptyList() : parents;
    }

    private List<EIEntity> entities(Collection<EIURI> uris) {
        List<EIEntity> result = new ArrayList<EIEntity>();
        for (EIURI uri : uris) {
            if (classes.containsKey(uri)) {
                result.add(classes.get(uri));
            }
        }
        return result;
    }
}
