/*
 * Answers suggestion requests with a script that calls a caller-named function. Each request
 * supplies the query text, an optional class id and the callback name as parameters. The provider
 * bean looked up in init returns up to ten entity matches, which are written as escaped strings
 * inside one JSON-like object. init must run before any request so the provider field is set, and
 * GET and POST take the same path.
 */
package org.dorrorix.suggest.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dorrorix.lexical.EntityExtractionProvider;
import org.dorrorix.lexical.EntityMatch;
import org.dorrorix.lexical.EntityMatchRequest;
import org.dorrorix.model.EIURI;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SuggestionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	protected final static Log logger = LogFactory.getLog(SuggestionServlet.class);
	protected final static boolean DEBUG = logger.isDebugEnabled();
	
	/**
	 * Set once in init and then shared by every request this servlet handles.
	 */
	private EntityExtractionProvider dorrorixModelSuggestionProvider;
	
	

	public void init() {
		WebApplicationContext ctx = WebApplicationContextUtils
				.getWebApplicationContext(this.getServletContext());
				// The bean is looked up by name and type in the web application context tied to
				// this servlet's context.
				dorrorixModelSuggestionProvider = ctx.getBean("dorrorixModelSuggestionProvider",EntityExtractionProvider.class);
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String id = request.getParameter("id");
		String classid = request.getParameter("classid");
		String q = request.getParameter("q");
		// Drops the first and last characters of the query, so a five-character "xabcx" becomes
		// "abc" through substring(1,4).
		q=q.substring(1,q.length()-1);
		String asyncCallback = request.getParameter("callback");
		List<EntityMatch> suggestions = null;

		EntityMatchRequest entityRequest = null;
		// Without a class id the match is unrestricted; with one, the URL-decoded id becomes an
		// EIURI that is passed along with the query.
		if(classid==null) {
			entityRequest = new EntityMatchRequest(q);	
		} else {
			String decodedClassId = URLDecoder.decode(classid);
			logger.info("Getting suggestions for class id: " + decodedClassId);
			entityRequest = new EntityMatchRequest(q,EIURI.create(decodedClassId));
		}
		entityRequest.setMaxMatches(10);
		suggestions = dorrorixModelSuggestionProvider.match(entityRequest);
		StringBuilder sb = new StringBuilder();
		// Only the filtered callback name is written, because it is emitted as executable script
		// rather than inside a string.
		sb.append(sanitizeCallback(asyncCallback));
		sb.append("({");
		writeJsonNameValueString(sb, "id", id);
		sb.append(',');
		sb.append("suggestions");
		sb.append(":[");
		// Each match adds three quoted strings to one flat array, in the order highlight, match
		// label and entity URI.
		if (suggestions != null && suggestions.size() > 0) {
			int i = 0;
			while (true) {
				EntityMatch suggestion = suggestions.get(i++);
				sb.append("\"");
				sb.append(escapeJson(suggestion.getHighlight()));
				sb.append("\"");
				sb.append(',');
				writeJsonValueString(sb, suggestion.getMatchLabel());
				sb.append(',');
				writeJsonValueString(sb, suggestion.getEntity().getURI().toString());
				// i has already been incremented, so with two matches the loop breaks after the
				// second one and commas fall only between matches.
				if (i == suggestions.size()){
					break;
				}
				sb.append(',');
			}
		}
		sb.append("]");
		sb.append("})");

		String output = sb.toString();

		response.setContentType("text/javascript");
		response.addHeader("Pragma", "no-cache");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		out.println(output);

		
	}
	
	

	private static void writeJsonNameValueString(StringBuilder sb,
			String name, String value) {
		// The name is written without quotes, giving output such as id:"7".
		sb.append(name);
		sb.append(":");
		writeJsonValueString(sb, value);
	}

	private static void writeJsonValueString(StringBuilder sb,
			 String value) {
			sb.append("\"");
			sb.append(escapeJson(value));
			sb.append("\"");
	}

	// Escapes characters that would end or break a JSON/JavaScript string literal
	private static String escapeJson(String value) {
		// A null value passes through unchanged, and StringBuilder.append then writes the four
		// characters null.
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	// Keeps only characters that are valid in a JavaScript callback name
	private static String sanitizeCallback(String callback) {
		if (callback == null) {
			return null;
		}
		StringBuilder clean = new StringBuilder(callback.length());
		for (char c : callback.toCharArray()) {
			// Every other character is dropped, so "cb();x" becomes "cbx".
			if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
				clean.append(c);
			}
		}
		return clean.toString();
	}
}
