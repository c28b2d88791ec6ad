/*
 * Serves the search RPC calls: login and logout through SessionManager, and the institution list
 * and search queries through a SearchProvider. init reads the configuration on the calling thread,
 * then builds the provider on a low-priority daemon thread so startup does not wait for it. Until
 * that thread sets providerInitialized, institution and search calls answer with empty results
 * instead of failing; if the build throws, the flag stays false and empty answers continue. Errors
 * from the provider are logged and passed to the client as LoggedException.
 */
package org.dorrorix.search.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.gwt.rpc.LoggedException;
import org.dorrorix.search.client.rpc.InvalidSessionIdException;
import org.dorrorix.search.client.rpc.SearchService;
import org.dorrorix.search.config.SearchConfiguration;
import org.dorrorix.search.provider.SearchProvider;
import org.dorrorix.search.provider.SearchProviderFactory;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResultSet;
import org.dorrorix.search.server.security.SessionManager;

/**
 * Search servlet.
 */
public class SearchServlet extends RemoteServiceServlet implements SearchService
{
	private static final Log logger = LogFactory.getLog(SearchServlet.class);
	
	private static final boolean DEBUG = logger.isDebugEnabled();
	
	private static final String PROPERTIES_FILE = "eagle.i.search.properties";
	private static final String DEFAULT_PROPERTIES_FILE = "eagle-i-search.properties";
	
	/**
	 * Both fields are volatile because the init thread writes them and request threads read them;
	 * the flag is set only after provider.init() returns, so a true flag means the provider is
	 * ready.
	 */
	private volatile SearchProvider provider = null;
	private volatile boolean providerInitialized = false;
	
	@Override
	public void init() throws ServletException
	{			
		// A missing or unreadable configuration throws ServletException here, failing servlet
		// initialization before any thread is started.
		SearchConfiguration config = getConfiguration();
		
		Thread initThread = new Thread(new SearchProviderInitializer(config), "SearchProviderInitializer");
		initThread.setPriority(Thread.MIN_PRIORITY);
		// Daemon status lets the JVM exit even while provider creation is still running.
		initThread.setDaemon(true);
		initThread.start();
	}
	
	private class SearchProviderInitializer implements Runnable
	{
		private SearchConfiguration config;
		
		public SearchProviderInitializer(SearchConfiguration config)
		{
			this.config = config;
		}
		
		public void run()
		{
			try
			{
				String providerFactoryClass = config.getSearchProviderFactoryClass();
				Class<?> factoryClass = Class.forName(providerFactoryClass);
				// The configured class needs a public no-argument constructor and must implement
				// SearchProviderFactory; otherwise this throws and the error is only logged below.
				SearchProviderFactory factory = (SearchProviderFactory)factoryClass.newInstance();
				provider = factory.createSearchProvider(config);
				provider.init();
		        logger.info("SearchProvider created and initialized");
		        providerInitialized = true;
			}
			catch (Throwable t)
			{
				logger.error("Initialization of repository provider failed", t);
			}
		}
	}
	
	/**
	 * Loads the search configuration from the properties file on the classpath.
	 */
	private SearchConfiguration getConfiguration() throws ServletException
	{
		String propFile = System.getProperty(PROPERTIES_FILE);
		if (propFile == null)
		{
			propFile = DEFAULT_PROPERTIES_FILE;
		}
		if (DEBUG)
			logger.debug("Using properties file " + propFile);
		
		URL configURL = getClass().getClassLoader().getResource(propFile);
		if (configURL == null)
		{
			logger.error("Could not locate " + propFile + " on classpath");
			throw new ServletException();
		}
		
		try
		{
			// File(URI) accepts only file: URIs, so a resource packed inside a jar also ends in
			// the ServletException below.
			File configFile = new File(configURL.toURI());
			return new SearchConfiguration(configFile);
		}
		catch (Exception e)
		{
			logger.error("Error loading configuration from " + configURL);
			throw new ServletException(e);
		}
	}
	
	public void destroy()
	{
	}
	
	public String[] logIn(String username, String password) throws InvalidSessionIdException, LoggedException {
		// Bad credentials throw InvalidSessionIdException straight to the client, outside the try
		// below.
		SessionManager.authenticate(username, password);
		String sessionId;
		try {
			synchronized (this) {
				// Adds the session cookie to the current RPC response.
				sessionId = SessionManager.addSession(getThreadLocalResponse());
			}
			// The client receives the username and the new session id as a two-element array.
			return new String[] { username, sessionId };
		} catch (Throwable t) {
			logger.error("Unexpected exception", t);
			throw new LoggedException(
					"Error during login: " + t.getLocalizedMessage());
		}
	}
	
	public void logOut(String sessionId)
	{
		
		try {
			SessionManager.removeSession(sessionId);
		} catch (Throwable e) {
			logger.error("Unexpected exception", e);
		}
		
	}
    
    public List<EIEntity> getInstitutions() throws LoggedException, InvalidSessionIdException
    {
		try
		{
			// Unlike getSearchResults, no session is validated here.
			if (!providerInitialized)
			{
				if (DEBUG)
					logger.debug("Provider not yet initialized, returning empty institution list");
				return Collections.emptyList();
			}
			else
			{
				return new ArrayList<EIEntity>(provider.getInstitutions());
			}
		}
		catch (Throwable t)
		{
			logger.error("Error in getInstitutions", t);
			throw new LoggedException(t.getLocalizedMessage());
		}
    }
    
    public SearchResultSet getSearchResults(String sessionId, SearchRequest request) throws LoggedException, InvalidSessionIdException
    {
    	// Runs outside the try so that an invalid or expired session reaches the client as
    	// InvalidSessionIdException rather than being wrapped.
    	SessionManager.validate(sessionId);
		try
		{
			if (request != null)
			{
				if (DEBUG) logger.debug(request.toString());
				if (!providerInitialized)
				{
					if (DEBUG)
						logger.debug("Provider not yet initialized, returning empty results");
			
					return new SearchResultSet(request);
				}
				else
				{
					return provider.query(request);
				}
			}
			else
			{
				logger.error("Null search request");
				// This exception is caught by the handler below, logged again and rethrown as a
				// new LoggedException.
				throw new LoggedException();
			}
		}
		catch (Throwable t)
		{
			logger.error("Error in getSearchResults: " + request, t);
			throw new LoggedException(t.getLocalizedMessage());
		}
    }
}
