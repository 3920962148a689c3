/*
 * Stand-in for the app's server (http://mirror-one.example and http://mirror-two.example), which
 * cannot be had. It listens on 127.0.0.1 and is reached through the JVM's http.proxyHost/http.proxyPort
 * setting: it answers by path, whatever host was asked, from the data files of stubs/data.
 *   /AmThuc.aspx?key=value&...&page=N   the recipes of recipes.txt that match the chosen values, a page
 *                                       of PAGE_SIZE; q=words keeps those whose title holds every word
 *   /Charge_ClientCheck.aspx            licence and billing: always unpaid (today#yesterday#), unless
 *                                       a test's own call sets PAID (later expiry and categories)
 *   any other path                      the file under stubs/data (a missing X.gz is served from X.txt)
 * An answer whose URL ends with ".gz" is gzipped, as the app expects.
 * Run: java stub.MirrorServer [port] [data folder]; it prints "port N" once it listens.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MirrorServer {
    public static final int PAGE_SIZE = 5;
    /** Set only by a test's own call: the licence answer is then paid. */
    public static volatile boolean PAID = false;
    private final File data;

    private MirrorServer(File data) {
        this.data = data;
    }

    public static HttpServer start(int port, File data) throws IOException {
        final MirrorServer mirror = new MirrorServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> mirror.answer(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("port " + server.getAddress().getPort());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String url = exchange.getRequestURI().toString();
        byte[] body;
        if (path.equals("/AmThuc.aspx")) {
            body = search(query).getBytes("UTF-8");
        } else if (path.equals("/Charge_ClientCheck.aspx")) {
            body = licence().getBytes("UTF-8");
        } else {
            File file = new File(data, path);
            if (!file.isFile() && path.endsWith(".gz")) {
                file = new File(data, path.substring(0, path.length() - 3) + ".txt");
            }
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        if (url.endsWith(".gz")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(packed);
            gzip.write(body);
            gzip.close();
            body = packed.toByteArray();
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    // today#expiry# then, when paid, the categories: path|title|left|right, "(" opens a level, ")" closes one
    private String licence() throws IOException {
        if (!PAID) {
            return day(0) + "#" + day(-1) + "#";
        }
        return day(0) + "#" + day(30) + "#" + new String(Files.readAllBytes(new File(data, "categories.txt").toPath()), "UTF-8").trim();
    }

    private static String plain(String text) {
        String folded = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return folded.replace('\u0111', 'd');
    }

    // one page of the recipes whose values match every chosen key (value 0: any) and whose title holds every word of q
    private String search(String query) throws IOException {
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        String words = "";
        int page = 1;
        StringBuilder kept = new StringBuilder();
        for (String pair : (query == null ? "" : query).split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = pair.substring(0, equals);
            String value = URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            if (key.equals("page") || key.equals("file")) {
                page = key.equals("page") ? Integer.parseInt(value) : page;
                continue;
            } else if (key.equals("q")) {
                words = plain(value).trim();
            } else {
                keys.add(key);
                values.add(value);
            }
            kept.append(pair).append('&');
        }
        List<String> lines = Files.readAllLines(new File(data, "recipes.txt").toPath());
        String[] header = lines.get(0).split("\\|");
        List<String[]> found = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] recipe = line.split("\\|");
            boolean match = true;
            for (int i = 0; i < keys.size(); i++) {
                for (int column = 3; column < header.length; column++) {
                    if (header[column].equals(keys.get(i)) && !values.get(i).equals("0") && !values.get(i).equals(recipe[column])) {
                        match = false;
                    }
                }
            }
            for (String word : words.split(" +")) {
                match &= plain(recipe[1]).contains(word);
            }
            if (match) {
                found.add(recipe);
            }
        }
        if (found.isEmpty()) {
            return "";
        }
        StringBuilder answer = new StringBuilder("K\u1ebft qu\u1ea3");
        for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
            String[] recipe = found.get(i);
            answer.append("#m/AmThuc/").append(recipe[0]).append(".txt|").append(recipe[1]).append('|').append(recipe[2])
                    .append("|||/m/AmThuc/img/").append(recipe[0]).append(".png");
        }
        String filters = kept.toString().replaceAll("q=[^&]*&", "");
        answer.append("#AmThuc.aspx?").append(filters).append("q=|");
        if (page * PAGE_SIZE < found.size()) {
            answer.append("AmThuc.aspx?").append(kept).append("page=").append(page + 1).append("&file=.gz");
        }
        return answer.toString();
    }
}
