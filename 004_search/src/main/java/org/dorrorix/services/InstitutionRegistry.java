package org.dorrorix.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;

/**
 * The institutions of the search network: this node's own and the others it knows, as set in
 * <code>services-config.xml</code>.
 */
public class InstitutionRegistry {

    private final EIEntity institution;
    private final Map<EIURI, EIEntity> institutions = new LinkedHashMap<EIURI, EIEntity>();

    /**
     * @param institutionURI URI of this node's institution
     * @param institutionLabel label of this node's institution
     * @param knownInstitutions the other institutions, label by URI
     */
    public InstitutionRegistry(String institutionURI, String institutionLabel, Map<String, String> knownInstitutions) {
        institution = EIEntity.create(institutionURI, institutionLabel);
        institutions.put(institution.getURI(), institution);
        for (Map.Entry<String, String> known : knownInstitutions.entrySet()) {
            EIEntity entity = EIEntity.create(known.getKey(), known.getValue());
            institutions.putIfAbsent(entity.getURI(), entity);
        }
    }

    /**
     * This node's own institution.
     */
    public EIEntity getInstitution() {
        return institution;
    }

    /**
     * The institution with the given URI, or null when it is not known.
     */
    public EIEntity getInstitution(EIURI uri) {
        return institutions.get(uri);
    }

    /**
     * All institutions, this node's first.
     */
    public Collection<EIEntity> getInstitutions() {
        return Collections.unmodifiableList(new ArrayList<EIEntity>(institutions.values()));
    }
}
