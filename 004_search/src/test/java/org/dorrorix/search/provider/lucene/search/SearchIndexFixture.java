/*
 * Builds a small Lucene index for the search tests: write creates or replaces the index in the
 * given folder, adds five resource documents and closes the writer so a provider can read them.
 * Each document's class fields come from the ontology model, with one inferred type field per
 * superclass, so the class queries in the tests depend on the model's hierarchy. Resources 1, 3, 4
 * and 5 belong to Harbor and 2 to Lakeside, and 1 and 4 share lab A as their provider.
 */
package org.dorrorix.search.provider.lucene.search;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;

/**
 * Writes a small search index laid out as {@link LuceneSearchIndexSchema} says: five resources
 * of two institutions, with their providers.
 */
public final class SearchIndexFixture {

    public static final String HARBOR = "http://dorrorix.org/institution/harbor-university";
    public static final String LAKESIDE = "http://dorrorix.org/institution/lakeside-college";
    public static final String LAB_A = "http://dorrorix.org/lab/a";
    public static final String RES = "http://dorrorix.org/resource/";

    public static void write(File folder) throws IOException {
        EIOntModel model = new EIOntModel();
        // The true argument creates a new index, replacing any index already in the folder; the
        // analyzer is the same kind the provider factory builds, so indexed and query tokens
        // agree.
        IndexWriter writer = new IndexWriter(FSDirectory.open(folder), new StandardAnalyzer(Version.LUCENE_30), true,
                IndexWriter.MaxFieldLength.UNLIMITED);
        add(writer, model, "1", "Scanning electron microscope", "ElectronMicroscope", HARBOR, "locatedIn", LAB_A,
                "Images cell surfaces with an electron beam");
        add(writer, model, "2", "Confocal microscope", "LightMicroscope", LAKESIDE, "locatedIn",
                "http://dorrorix.org/lab/b", "Laser scanning for live cells");
        add(writer, model, "3", "Anti-GFP", "Antibody", HARBOR, "manufacturedBy", "http://dorrorix.org/company/c",
                "Raised in rabbit");
        add(writer, model, "4", "Sectioning microtome", "Microtome", HARBOR, "locatedIn", LAB_A, "Cuts thin slices");
        add(writer, model, "5", "Immunoglobulin purification kit", "Reagent", HARBOR, "manufacturedBy",
                "http://dorrorix.org/company/c", "Protein A columns");
        // Closing commits the added documents, so a provider opening the folder sees all five.
        writer.close();
    }

    private static void add(IndexWriter writer, EIOntModel model, String id, String label, String type,
            String institution, String providerProperty, String provider, String description) throws IOException {
        Document doc = new Document();
        EIURI typeURI = EIURI.create(EIOntModel.NS + type);
        exact(doc, "uri", RES + id);
        // Stored but not indexed, so it can be shown as the result label but never matches a
        // query.
        doc.add(new Field("entity_label", label, Field.Store.YES, Field.Index.NO));
        text(doc, "label", label);
        exact(doc, "institution_uri", institution);
        exact(doc, "asserted_type_uri", typeURI.toString());
        text(doc, "asserted_type_label", model.getEntity(typeURI).getLabel());
        for (EIEntity superClass : model.getSuperClasses(typeURI)) {
            exact(doc, "inferred_type_uri", superClass.getURI().toString());
            text(doc, "inferred_type_label", superClass.getLabel());
        }
        // The provider property's full URI is the field name, as the schema describes, with the
        // provider's URI as an exact value.
        exact(doc, EIOntModel.NS + providerProperty, provider);
        exact(doc, "provider_uri", provider);
        exact(doc, "provider_label", "Provider of " + label);
        exact(doc, "prop_uri", provider);
        text(doc, "prop_text", description);
        // A property with no URI and the label description gives the field
        // DTPropValue_description, which is where highlights such as the one testFreeTextQuery
        // expects come from.
        text(doc, LuceneSearchUtil.getPropertyFieldName(EIEntity.create((String) null, "description"), null),
                description);
        writer.addDocument(doc);
    }

    private static void exact(Document doc, String name, String value) {
        doc.add(new Field(name, value, Field.Store.YES, Field.Index.NOT_ANALYZED));
    }

    private static void text(Document doc, String name, String value) {
        doc.add(new Field(name, value, Field.Store.YES, Field.Index.ANALYZED));
    }
}
