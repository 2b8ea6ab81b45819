// Stand-in for the game server's status page, which no machine here can reach: a small HTTP server
// that answers GET /status/server.php with a page built from a plain text file, read again on each
// request. Run it with: java stubs/server/StatusServer.java PORT FILE
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start method binds only to the loopback address and returns the running server; each request
 * to the path, whatever its method, reads the file again and sends the page's HTML with status
 * 200. The main method takes the port and the file from its first two arguments.
 */
public class StatusServer {

    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/status/server.php", exchange -> {
            byte[] page = page(Files.readAllLines(file, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return server;
    }

    /**
     * The whole page on one line. Lines of the file are "game AGE NAME", with AGE as 5sec, 12min or
     * 1hr, and "player NAME". Each game is a row whose name follows color=#FFCCCC>; the row with
     * color=#CCFFCC> and the word War2BNE ends the games. Each player is a row of five cells, and a
     * row with a bgcolor ends the players.
     */
    static String page(List<String> lines) {
        StringBuilder games = new StringBuilder();
        StringBuilder players = new StringBuilder();
        for (String line : lines) {
            String[] words = line.trim().split(" ", 2);
            if (words[0].equals("game")) {
                String[] game = words[1].split(" ", 2);
                games.append("<tr><td><font color=#FFCCCC>").append(game[1])
                        .append("</font></td><td>").append(game[0]).append("</td></tr>");
            } else if (words[0].equals("player")) {
                players.append("<tr><td>").append(words[1]).append("</td><td></td><td></td><td></td><td></td></tr>");
            }
        }
        return "<html><body><table>" + games + "<tr><td><font color=#CCFFCC>War2BNE</font></td></tr></table>"
                + "<table>" + players + "<tr bgcolor=#CCFFCC></tr></table></body></html>\n";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("status page: http://127.0.0.1:" + args[0] + "/status/server.php");
    }
}
