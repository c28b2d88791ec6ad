package org.dorrorix.search.provider.lucene.search;

/**
 * The fields of a document in the search index, one document per resource. "Exact" fields are
 * indexed as one untokenized term (<code>Field.Index.NOT_ANALYZED</code>); "text" fields are
 * analyzed with the provider's <code>StandardAnalyzer</code>. All fields are stored.
 * <ul>
 * <li><code>uri</code> (exact): the resource's URI.</li>
 * <li><code>entity_label</code> (stored): the label shown in results; a document without it is
 * left out of the results.</li>
 * <li><code>label</code> (text): the label and other names searched as free text.</li>
 * <li><code>institution_uri</code> (exact): the institution that holds the resource.</li>
 * <li><code>asserted_type_uri</code> (exact), <code>asserted_type_label</code> (text): the
 * resource's own class.</li>
 * <li><code>inferred_type_uri</code> (exact), <code>inferred_type_label</code> (text): each
 * superclass of that class, one field per class.</li>
 * <li><code>provider_uri</code>, <code>provider_label</code> (stored): the resource's provider,
 * such as a lab.</li>
 * <li><code>prop_uri</code> (exact): each URI value of the resource's properties;
 * <code>prop_text</code> (text): each text value.</li>
 * <li>one exact field named by each resource provider property URI of the ontology (see
 * <code>EIOntModel.getResourceProviderProperty</code>), holding the provider's URI.</li>
 * <li><code>DTPropValue_&lt;label&gt;</code> and
 * <code>OBPropValue_&lt;label&gt;#URI_&lt;value URI&gt;</code> (text): datatype and object
 * property values, named by {@link LuceneSearchUtil#getPropertyFieldName}; highlights come
 * from these.</li>
 * </ul>
 */
public interface LuceneSearchIndexSchema {
}
