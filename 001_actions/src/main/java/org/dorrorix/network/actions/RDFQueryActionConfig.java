/*
 * JAXB bean holding the repository URL, read and written by DorroRixConfigTool as
 * RDFQueryAction.xml. Equality and hash rest on that one field, null included, so an unmarshalled
 * copy equals the one written.
 */
package org.dorrorix.network.actions;

import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuration of the RDF query action: the URL of the repository it queries.
 */
@XmlRootElement
public class RDFQueryActionConfig {

    private String repositoryURL;

    /** For JAXB. */
    public RDFQueryActionConfig() {
    }

    public RDFQueryActionConfig(String repositoryURL) {
        this.repositoryURL = repositoryURL;
    }

    public String getRepositoryURL() {
        return repositoryURL;
    }

    public void setRepositoryURL(String repositoryURL) {
        this.repositoryURL = repositoryURL;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RDFQueryActionConfig && Objects.equals(repositoryURL, ((RDFQueryActionConfig) o).repositoryURL);
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null URL.
        return Objects.hashCode(repositoryURL);
    }
}
