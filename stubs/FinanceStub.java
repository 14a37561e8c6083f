import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the finance web servers that MStock calls, which can't be reached from here. It
 * listens on 127.0.0.1 and answers from the plain files in stubs/data: quote pages, drawn chart
 * images, headline and finance feeds (RSS 2.0 or Atom) and the photos those feeds point at.
 * The real host is taken from X-Online-Host (the app's own proxy setting), an absolute URL in the
 * request line (the JVM's http.proxyHost) or the Host header. A moved address answers 302 with
 * its Location.
 *
 * Run: java stubs/FinanceStub.java PORT
 */
public final class FinanceStub {
    private final Map<String, String[]> quotes = new LinkedHashMap<>();
    private final List<String[]> news = new ArrayList<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 1 ? args[1] : "stubs/data"), Integer.parseInt(args[0]));
        System.out.println("Finance stand-in listening on 127.0.0.1:" + args[0]);
    }

    public static FinanceStub start(File dataDir, int port) throws IOException {
        return new FinanceStub(dataDir, port);
    }

    private FinanceStub(File dataDir, int port) throws IOException {
        for (String[] row : read(new File(dataDir, "quotes.txt"))) quotes.put(row[0], row);
        news.addAll(read(new File(dataDir, "news.txt")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static List<String[]> read(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = ex.getRequestHeaders().getFirst("X-Online-Host");
        if (host == null) host = uri.getHost();
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        host = host.replaceFirst(":.*", "");
        String path = uri.getRawPath();
        String s = param(uri.getRawQuery(), "s");
        String key = host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        for (String[] n : news) {
            if (n[1].equals("moved") && n[0].equals(key)) {
                ex.getResponseHeaders().set("Location", n[3]);
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
        }
        try {
            if (path.equals("/q") && s != null) {
                send(ex, "text/html", quotePage(s).getBytes(StandardCharsets.ISO_8859_1));
            } else if ((path.equals("/t") || path.equals("/v")) && s != null) {
                sendChart(ex, s);
            } else if (path.startsWith("/c/bb/")) {
                sendChart(ex, URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8"));
            } else if (path.equals("/rss/headline") && s != null) {
                quote(s);
                sendFeed(ex, s.toUpperCase(Locale.ROOT), "Headlines for " + s.toUpperCase(Locale.ROOT));
            } else if (path.startsWith("/photos/") && path.endsWith(".png")) {
                send(ex, "image/png", png(photo(path.substring(8, path.length() - 4))));
            } else {
                sendFeed(ex, host + path, host);
            }
        } catch (RuntimeException notFound) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) return null;
        for (String pair : query.split("&"))
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        return null;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String[] quote(String symbol) {
        String[] q = quotes.get(symbol.toUpperCase(Locale.ROOT));
        if (q == null) throw new IllegalArgumentException("unknown symbol " + symbol);
        return q;
    }

    private static double number(String text) {
        return Double.parseDouble(text.replace(",", ""));
    }

    /** The quote page in the layout that the app's three quote parsers read. */
    private String quotePage(String symbol) {
        String[] q = quotes.get(symbol.toUpperCase(Locale.ROOT));
        StringBuilder page = new StringBuilder("<html><head><title>");
        page.append(q == null ? "Invalid Ticker Symbol" : q[1].replace("&", "&amp;"));
        page.append(" - Yahoo! Finance \n\t\t\t</title></head><body>\n<table>\n");
        if (q != null) {
            boolean index = q[0].startsWith("^");
            page.append("<tr><th>").append(index ? "Index Value:" : "Last Trade:")
                .append("</th><td class=\"data\"><big><b>").append(q[2]).append("</b></big></td></tr>\n");
            row(page, "Trade Time:", q[3]);
            double change = number(q[2]) - number(q[4]);
            String arrow = change > 0 ? "<img src=\"/arrow_up.gif\" alt=\"Up\">" : change < 0 ? "<img src=\"/arrow_down.gif\" alt=\"Down\">" : "";
            page.append("<tr><th>Change:</th><td class=\"data\">").append(arrow)
                .append(String.format(Locale.ROOT, "<b>%.2f</b><b> (%.2f%%)</b>", Math.abs(change), Math.abs(change) * 100 / number(q[4])))
                .append("</td></tr>\n");
            String[] labels = {"Prev Close:", "Open:", "Bid:", "Ask:", "1y Target Est:", "Day's Range:", "52wk Range:",
                "Volume:", "Avg Vol <span class=\"small\">(3m)</span>:", "Avg Vol <small>(3m)</small>:", "Market Cap:",
                "P/E <small>(ttm)</small>:", "EPS <small>(ttm)</small>:", "Div &amp; Yield:"};
            int[] fields = {4, 5, 6, 7, 8, 9, 10, 11, 12, 12, 13, 14, 15, 16};
            for (int i = 0; i < labels.length; i++) row(page, labels[i], q[fields[i]]);
        }
        return page.append("</table>\n</body></html>\n").toString();
    }

    private static void row(StringBuilder page, String label, String value) {
        if (!value.equals("N/A")) page.append("<tr><th>").append(label).append("</th><td class=\"data\">").append(value).append("</td></tr>\n");
    }

    /**
     * Every chart is the same 192 × 96 line through the symbol's stored price list, so /t, /v and
     * /c/bb/ return one image whatever period is asked for, unlike a real chart service.
     */
    private void sendChart(HttpExchange ex, String symbol) throws IOException {
        String[] history = quote(symbol)[17].split(",");
        BufferedImage image = new BufferedImage(192, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 192, 96);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (String h : history) {
            min = Math.min(min, number(h));
            max = Math.max(max, number(h));
        }
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(2));
        for (int i = 1; i < history.length; i++) {
            g.drawLine(8 + (i - 1) * 176 / (history.length - 1), y(history[i - 1], min, max),
                8 + i * 176 / (history.length - 1), y(history[i], min, max));
        }
        g.dispose();
        send(ex, "image/png", png(image));
    }

    private static int y(String value, double min, double max) {
        return 88 - (int) ((number(value) - min) * 80 / (max == min ? 1 : max - min));
    }

    /**
     * Photos are plain 64 × 48 blocks of a single colour taken from the name's hash, not real
     * pictures.
     */
    private static BufferedImage photo(String name) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * RSS 2.0 or Atom with the news items kept under key; an item with no text has no description
     * or content element. 404 for a feed that has none.
     */
    private void sendFeed(HttpExchange ex, String key, String title) throws IOException {
        StringBuilder items = new StringBuilder();
        boolean atom = false;
        for (String[] n : news) {
            if (!n[0].equals(key)) continue;
            atom = n[1].equals("atom");
            String text = n[4].replaceAll("\\{photo:(\\w+)\\}", "http://127.0.0.1:" + port() + "/photos/$1.png");
            if (atom)
                items.append("<entry><title>").append(n[2]).append("</title><link href=\"").append(n[3]).append("\"/>")
                    .append(text.isEmpty() ? "" : "<content type=\"html\">" + text + "</content>").append("</entry>\n");
            else
                items.append("<item><title>").append(n[2]).append("</title><link>").append(n[3]).append("</link>")
                    .append(text.isEmpty() ? "" : "<description>" + text + "</description>").append("</item>\n");
        }
        if (items.length() == 0 && key.indexOf('/') != -1) throw new IllegalArgumentException("no feed " + key);
        String feed = atom
            ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>" + title + "</title>\n" + items + "</feed>\n"
            : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>" + title + "</title>\n" + items + "</channel></rss>\n";
        send(ex, "text/xml; charset=UTF-8", feed.getBytes(StandardCharsets.UTF_8));
    }
}
