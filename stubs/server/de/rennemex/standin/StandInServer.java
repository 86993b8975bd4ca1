// Stand-in server for the app's back ends, for runs and tests: the server. It answers every back
// end of the app from a data folder (see DataFolder) on 127.0.0.1, and records the requests.
// Tests and the start run (AppHost) start it in-process with start(dataDir).
package de.rennemex.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final DataFolder data;
    private final List<Exchange> requests = new ArrayList<>();

    private StandInServer(File dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        data = new DataFolder(dataDir, this::baseUrl);

        // The back ends, one line each. To add one: write a class in this package that extends
        // Handler (its path in the constructor, its answers in serve(Exchange)) and add its line here.
        add(new AppStartHandler(this));
        add(new ConfigServiceHandler(this));
        add(new PeModuleHandler(this));
        add(new ImageHandler(this));
        add(new CacheServiceHandler(this));
        add(new AzureHandler(this));
        add(new ScanGoHandler(this));
        add(new FileHandler(this));
        add(new ChatHandler(this));
        add(new SurveyHandler(this));
        add(new PortalHandler(this));
        add(new AnalyticsHandler(this));
    }

    private void add(Handler handler) {
        http.createContext(handler.path, handler);
    }

    /** Starts a server on a free port that answers from the data folder. */
    public static StandInServer start(File dataDir) {
        try {
            StandInServer server = new StandInServer(dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public DataFolder data() {
        return data;
    }

    /** The requests so far whose path starts with the prefix, oldest first, e.g. "/azure/api/refreshconfigcache". */
    public List<Exchange> requests(String pathPrefix) {
        List<Exchange> matching = new ArrayList<>();
        synchronized (requests) {
            for (Exchange exchange : requests) {
                if (exchange.path.startsWith(pathPrefix)) {
                    matching.add(exchange);
                }
            }
        }
        return matching;
    }

    void record(Exchange exchange) {
        synchronized (requests) {
            requests.add(exchange);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }
}
