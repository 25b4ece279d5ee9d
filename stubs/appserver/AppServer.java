package appserver;

import com.bralevan.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for the app's server, which can't be had here. On the loopback address and a free
 * port it takes the POST paths of Constants' push registration and analytics URLs, keeps each
 * JSON body it is posted, in order, for each path, prints one line for each, and answers 200.
 * Started, it points those Constants fields at itself.
 */
public class AppServer {
  private final HttpServer server;
  private final Map<String, BlockingQueue<String>> bodies = new ConcurrentHashMap<>();

  private AppServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    for (String url : new String[] {Constants.NOTIFICATION_REGISTER_URL, Constants.LOCLY_ANALYTICS_COLLECTION_URL}) {
      final String path = new URL(url).getPath();
      bodies.put(path, new LinkedBlockingQueue<String>());
      server.createContext(path, exchange -> {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
          body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if ("POST".equals(exchange.getRequestMethod()) && path.equals(exchange.getRequestURI().getPath())) {
          System.out.println("app server: POST " + path + " " + body);
          bodies.get(path).add(body);
          exchange.sendResponseHeaders(200, -1);
        } else {
          exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
      });
    }
    server.start();
  }

  public static AppServer start() throws IOException {
    AppServer appServer = new AppServer();
    Constants.NOTIFICATION_REGISTER_URL = appServer.url(Constants.NOTIFICATION_REGISTER_URL);
    Constants.LOCLY_ANALYTICS_COLLECTION_URL = appServer.url(Constants.LOCLY_ANALYTICS_COLLECTION_URL);
    return appServer;
  }

  /**
   * The address on this server of the path of the given URL.
   */
  private String url(String url) throws IOException {
    return "http://127.0.0.1:" + server.getAddress().getPort() + new URL(url).getPath();
  }

  /**
   * The next body posted to the path of the given URL, waiting up to ten seconds; null if none
   * came.
   */
  public String next(String url) throws IOException, InterruptedException {
    return bodies.get(new URL(url).getPath()).poll(10, TimeUnit.SECONDS);
  }

  public void stop() {
    server.stop(0);
  }
}
