/*
 * JAXB bean holding the institution URI and label, which DorroRixConfigTool writes to and reads
 * from DummyDataQueryAction.xml. The no-argument constructor and setters let JAXB rebuild it, and
 * equals and hashCode use both fields, so an unmarshalled copy equals the one written.
 */
package org.dorrorix.network.actions;

import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuration of the {@link DummyDataQueryAction}: the institution it answers for.
 */
@XmlRootElement
public class DummyDataQueryActionConfig {

    private String institutionURI;
    private String institutionLabel;

    /** For JAXB. */
    public DummyDataQueryActionConfig() {
    }

    public DummyDataQueryActionConfig(String institutionURI, String institutionLabel) {
        this.institutionURI = institutionURI;
        this.institutionLabel = institutionLabel;
    }

    public String getInstitutionURI() {
        return institutionURI;
    }

    public void setInstitutionURI(String institutionURI) {
        this.institutionURI = institutionURI;
    }

    public String getInstitutionLabel() {
        return institutionLabel;
    }

    public void setInstitutionLabel(String institutionLabel) {
        this.institutionLabel = institutionLabel;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also admits subclasses; both fields must match, and two nulls count as equal.
        return o instanceof DummyDataQueryActionConfig
                && Objects.equals(institutionURI, ((DummyDataQueryActionConfig) o).institutionURI)
                && Objects.equals(institutionLabel, ((DummyDataQueryActionConfig) o).institutionLabel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(institutionURI, institutionLabel);
    }
}
