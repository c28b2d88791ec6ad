package org.dorrorix.search.client.rpc;

import java.util.List;

import org.dorrorix.model.EIEntity;
import org.dorrorix.model.gwt.rpc.LoggedException;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResultSet;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The search web app's GWT RPC service.
 */
@RemoteServiceRelativePath("search")
public interface SearchService extends RemoteService {

    /** Returns the user name and a new session id. */
    String[] logIn(String username, String password) throws InvalidSessionIdException, LoggedException;

    void logOut(String sessionId);

    /** The institutions searched; empty until the search provider is ready. */
    List<EIEntity> getInstitutions() throws LoggedException, InvalidSessionIdException;

    SearchResultSet getSearchResults(String sessionId, SearchRequest request)
            throws LoggedException, InvalidSessionIdException;
}
