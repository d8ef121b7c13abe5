/*
 * Stand-in for the lyrics and subtitle web service behind NetOpt, which is not known and cannot be
 * reached from here: an HTTP server on loopback that answers NetOpt's three requests from the files
 * of one folder (searched with its sub-folders). No file, no answer (404).
 *   GET /lrc?title=T&artist=A    the .lrc file named "T.lrc" or "A - T.lrc"
 *   GET /sub?title=T             [{"id","name"}] of the .srt .ass .ssa .sub files whose names hold T;
 *                                the id is the file's path inside the folder
 *   GET /sub/detail?id=ID        [{"id","name","content"}] of that file
 */
package lyricservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LyricServer {
    private static final String[] SUBTITLES = {".srt", ".ass", ".ssa", ".sub"};
    private final File folder;
    private final HttpServer server;

    public LyricServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give NetOpt, e.g. http://127.0.0.1:40123/ */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String answer = null;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/lrc":
                    answer = lyric(query.get("title"), query.get("artist"));
                    break;
                case "/sub":
                    answer = subtitles(query.get("title"), null);
                    break;
                case "/sub/detail":
                    answer = subtitles(null, query.get("id"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String lyric(String title, String artist) throws IOException {
        if (title == null || title.isEmpty()) {
            return null;
        }
        for (File file : files(folder, new ArrayList<File>())) {
            String name = file.getName();
            if (name.toLowerCase(Locale.ROOT).endsWith(".lrc")) {
                String base = name.substring(0, name.length() - 4);
                if (base.equalsIgnoreCase(title) || (artist != null && base.equalsIgnoreCase(artist + " - " + title))) {
                    return read(file);
                }
            }
        }
        return null;
    }

    /** The subtitles whose names hold the title, or the one whose id is given; null for none. */
    private String subtitles(String title, String id) throws IOException, JSONException {
        if ((title == null || title.isEmpty()) && (id == null || id.isEmpty())) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (File file : files(folder, new ArrayList<File>())) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            String path = folder.toPath().relativize(file.toPath()).toString();
            boolean subtitle = false;
            for (String ext : SUBTITLES) {
                subtitle |= name.endsWith(ext);
            }
            if (!subtitle) {
                continue;
            }
            if (title != null && name.contains(title.toLowerCase(Locale.ROOT))) {
                array.put(new JSONObject().put("id", path).put("name", file.getName()));
            } else if (id != null && path.equals(id)) {
                array.put(new JSONObject().put("id", path).put("name", file.getName()).put("content", read(file)));
            }
        }
        return array.length() == 0 ? null : array.toString();
    }

    private static List<File> files(File dir, List<File> found) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files(child, found);
                } else {
                    found.add(child);
                }
            }
        }
        return found;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
