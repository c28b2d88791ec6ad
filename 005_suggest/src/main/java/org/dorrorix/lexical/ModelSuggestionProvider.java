package org.dorrorix.lexical;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;

/**
 * Suggests the ontology model's classes whose label or a synonym holds the request text, ignoring
 * case: at most one match a class, in the model's order. The highlight puts the matched part of
 * the label in &lt;b&gt; tags.
 */
public class ModelSuggestionProvider implements EntityExtractionProvider {

    private final EIOntModel dorrorixOntModel;

    public ModelSuggestionProvider(EIOntModel dorrorixOntModel) {
        this.dorrorixOntModel = dorrorixOntModel;
    }

    @Override
    public List<EntityMatch> match(EntityMatchRequest request) {
        EIURI within = request.getClassURI();
        String text = request.getText().toLowerCase(Locale.ROOT);
        List<EntityMatch> matches = new ArrayList<EntityMatch>();
        for (EIEntity modelClass : dorrorixOntModel.getClasses()) {
            if (matches.size() >= request.getMaxMatches()) {
                break;
            }
            if (within != null && !within.equals(modelClass.getURI())
                    && !dorrorixOntModel.getSuperClasses(modelClass.getURI()).contains(dorrorixOntModel.getEntity(within))) {
                continue;
            }
            for (String label : dorrorixOntModel.getLabels(modelClass.getURI())) {
                int at = label.toLowerCase(Locale.ROOT).indexOf(text);
                if (at >= 0) {
                    int end = at + text.length();
                    matches.add(new EntityMatch(modelClass, label,
                            label.substring(0, at) + "<b>" + label.substring(at, end) + "</b>" + label.substring(end)));
                    break;
                }
            }
        }
        return matches;
    }
}
