// Stand-in for the apps-list server behind ExitActivity: serves the files of one folder (such as
// stubs/apps-list/apps.json) over plain http on 127.0.0.1; a missing file answers 404.
// Run: java stubs/standin/AppsListServer.java stubs/apps-list 8089, then start the app with
// -Dapps.list.url=http://127.0.0.1:8089/apps.json
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppsListServer {
    private final HttpServer server;

    public AppsListServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address of a file in the folder, such as url("apps.json"). */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new AppsListServer(new File(args[0]), Integer.parseInt(args[1])).url("apps.json"));
    }
}
