package org.dorrorix.search.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.dorrorix.search.provider.lucene.search.SearchIndexFixture;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.google.gwt.user.server.rpc.impl.LegacySerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

/**
 * The web app as Jetty serves it from src/main/webapp, over the small index written where its
 * properties file says, and a GWT RPC client for it.
 */
public final class SearchWebApp {

    public static final String STRING = "java.lang.String/2004016611";

    private static String base;

    /** Starts the web app once; returns its base URL. */
    public static synchronized String start() throws Exception {
        if (base == null) {
            Properties config = new Properties();
            try (InputStream in = SearchWebApp.class.getClassLoader().getResourceAsStream("eagle-i-search.properties")) {
                config.load(in);
            }
            File index = new File(config.getProperty("search.lucene.index.dir"));
            index.mkdirs();
            SearchIndexFixture.write(index);
            Server server = new Server(0);
            WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
            webApp.setParentLoaderPriority(true);
            server.setHandler(webApp);
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        }
        return base;
    }

    /** The RPC type signature of a class, as a compiled client sends it. */
    public static String signature(Class<?> type) {
        return SerializabilityUtil.encodeSerializedInstanceReference(type, LegacySerializationPolicy.getInstance());
    }

    /** Sends a request and returns the answer: status, a tab, the SearchLogSID cookie, a tab, the body. */
    public static String send(String path, String contentType, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(start() + path).openConnection();
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", contentType);
            http.setRequestProperty("X-GWT-Permutation", "test");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            in.transferTo(answer);
        }
        String cookie = http.getHeaderField("Set-Cookie");
        return http.getResponseCode() + "\t" + cookie + "\t" + answer.toString(StandardCharsets.UTF_8);
    }

    /**
     * A GWT RPC call of the search service: the method, its parameter type signatures, then its
     * values, each a string or an int token (see {@link Call#text} and {@link Call#token}).
     */
    public static final class Call {
        private final List<String> strings = new ArrayList<String>();
        private final StringBuilder tokens = new StringBuilder();

        public Call(String method, String... parameterTypes) throws Exception {
            text(start()).text("test").text("org.dorrorix.search.client.rpc.SearchService").text(method);
            token(parameterTypes.length);
            for (String type : parameterTypes) {
                text(type);
            }
        }

        /** A string value, or a non-null object's type signature. */
        public Call text(String value) {
            if (!strings.contains(value)) {
                strings.add(value);
            }
            return token(strings.indexOf(value) + 1);
        }

        /** An int value, or 0 for a null object. */
        public Call token(int value) {
            tokens.append(value).append('|');
            return this;
        }

        public String send() throws Exception {
            return SearchWebApp.send("search/search", "text/x-gwt-rpc; charset=utf-8",
                    "7|0|" + strings.size() + "|" + String.join("|", strings) + "|" + tokens);
        }
    }
}
