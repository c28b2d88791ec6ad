package org.dorrorix.network.actions.example;

import org.dorrorix.network.actions.DorroRixConfigTool;
import org.dorrorix.network.actions.DummyDataQueryAction;
import org.dorrorix.network.actions.DummyDataQueryActionConfig;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;

/**
 * Example: the node host's part for the dummy data action. Reads the action's configuration from
 * the conf folder (writing it first when asked), hands it on as system properties, performs the
 * request given as URL parameters and prints the results.
 *
 * <pre>DummyDataNode [--write institutionURI institutionLabel] urlParams</pre>
 */
public final class DummyDataNode {

    public static void main(String[] args) throws Exception {
        if (args.length == 4 && "--write".equals(args[0])) {
            DorroRixConfigTool.writeDummyDataQueryActionConfig(new DummyDataQueryActionConfig(args[1], args[2]));
        } else if (args.length != 1) {
            System.err.println("usage: DummyDataNode [--write institutionURI institutionLabel] urlParams");
            System.exit(2);
        }
        DummyDataQueryActionConfig config = DorroRixConfigTool.loadDummyDataQueryActionConfig();
        System.setProperty(DummyDataQueryAction.PropNames.InstitutionURI.propKey, config.getInstitutionURI());
        System.setProperty(DummyDataQueryAction.PropNames.InstitutionLabel.propKey, config.getInstitutionLabel());

        SearchResultSet results = new DummyDataQueryAction().perform(new SearchRequest(args[args.length - 1]));

        System.out.println(results.getTotalCount() + " results, from " + results.getStartIndex() + ":");
        for (SearchResult result : results.getResults()) {
            System.out.println(result.getEntity().getLabel() + "\t" + result.getURL() + "\t"
                    + result.getInstitution().getLabel());
        }
    }
}
