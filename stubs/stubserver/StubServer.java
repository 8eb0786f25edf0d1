// Stand-in for the app's servers: the in-house app list (ad_url), the PIP pack catalogue and pack
// zips (request_url), and the Algorithmia API as algorithmia-client 1.0.16 calls it (data files
// and the deeplearning/DeepFilter/0.6.0 algorithm, done here as plain per-pixel filters).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
    /** Data directory: system property "stubserver.data", else stubs/stubserver/data under the working directory. */
    static final File DATA = new File(System.getProperty("stubserver.data", "stubs/stubserver/data"));
    static final String[] PACK_FILES = {"thumb.png", "mask.png", "source.png", "info.json"};

    final HttpServer server;
    final ExecutorService executor;
    /** Algorithmia data files, by path without "data://". */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server on http://127.0.0.1:" + s.getPort() + "/ (data " + DATA.getAbsolutePath() + ")");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/v1/data/")) {
                String key = path.substring("/v1/data/".length());
                if (method.equals("PUT")) {
                    files.put(key, ex.getRequestBody().readAllBytes());
                    send(ex, 200, "application/json", utf8("{\"result\":\"data://" + key + "\"}"));
                } else if (files.containsKey(key)) {
                    send(ex, 200, "application/octet-stream", files.get(key));
                } else {
                    send(ex, 404, "application/json", error("file does not exist"));
                }
            } else if (path.equals("/v1/algo/deeplearning/DeepFilter/0.6.0") && method.equals("POST")) {
                long t0 = System.nanoTime();
                String result = deepFilter(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (result == null) {
                    send(ex, 200, "application/json", error("unknown filterName or bad input"));
                } else {
                    send(ex, 200, "application/json", utf8("{\"result\":" + result + ",\"metadata\":{\"content_type\":\"json\",\"duration\":"
                            + (System.nanoTime() - t0) / 1e9 + "}}"));
                }
            } else if (path.matches("/packs/[\\w-]+\\.zip") && new File(DATA, path.substring(0, path.length() - 4)).isDirectory()) {
                String name = path.substring(7, path.length() - 4);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (String f : PACK_FILES) {
                        zip.putNextEntry(new ZipEntry(name + "/" + f));
                        zip.write(Files.readAllBytes(new File(DATA, "packs/" + name + "/" + f).toPath()));
                        zip.closeEntry();
                    }
                }
                send(ex, 200, "application/zip", bytes.toByteArray());
            } else {
                File f = new File(DATA, path);
                if (path.contains("..") || !f.isFile()) {
                    send(ex, 404, "text/plain", utf8("not found"));
                } else if (path.endsWith(".json")) {
                    // Catalogue URLs name port 8089; point them at the port actually served.
                    String body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                    send(ex, 200, "application/json", utf8(body.replace("127.0.0.1:8089", "127.0.0.1:" + getPort())));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
            }
        } catch (IOException | RuntimeException e) {
            send(ex, 500, "text/plain", utf8(String.valueOf(e)));
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] error(String message) {
        return utf8("{\"error\":{\"message\":\"" + message + "\",\"error_type\":\"AlgorithmError\"}}");
    }

    /**
     * Sends the body with its length, so clients see a Content-Length header; asked with the query
     * "chunked", sends it in chunks with no length, as a streaming server does.
     */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, "chunked".equals(ex.getRequestURI().getQuery()) ? 0 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    // ---- DeepFilter stand-in: {"images":[...],"savePaths":[...],"filterName":...} ----

    static List<String> strings(String body, String key) {
        List<String> list = new ArrayList<>();
        Matcher array = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL).matcher(body);
        if (array.find()) {
            Matcher item = Pattern.compile("\"([^\"]*)\"").matcher(array.group(1));
            while (item.find()) list.add(item.group(1).replaceFirst("^data://", ""));
        }
        return list;
    }

    /** Filters each image into its save path; returns the JSON result, or null on bad input. */
    String deepFilter(String body) throws IOException {
        Matcher name = Pattern.compile("\"filterName\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        Op op = name.find() ? FILTERS.get(name.group(1)) : null;
        List<String> images = strings(body, "images"), saves = strings(body, "savePaths");
        if (op == null || images.isEmpty() || images.size() != saves.size()) return null;
        StringBuilder result = new StringBuilder("{\"savePaths\":[");
        for (int i = 0; i < images.size(); i++) {
            byte[] in = files.get(images.get(i));
            BufferedImage src = in == null ? null : ImageIO.read(new ByteArrayInputStream(in));
            if (src == null) return null;
            int w = src.getWidth(), h = src.getHeight();
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            dst.setRGB(0, 0, w, h, op.apply(src.getRGB(0, 0, w, h, null, 0, w), w, h), 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "jpg", out);
            files.put(saves.get(i), out.toByteArray());
            result.append(i > 0 ? "," : "").append("\"data://").append(saves.get(i)).append('"');
        }
        return result.append("]}").toString();
    }

    interface Op { int[] apply(int[] p, int w, int h); }
    interface Px { int f(int r, int g, int b); }

    static int rgb(double r, double g, double b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    static double lum(int c) {
        return 0.299 * (c >> 16 & 255) + 0.587 * (c >> 8 & 255) + 0.114 * (c & 255);
    }

    static Op px(Px f) {
        return (p, w, h) -> {
            int[] o = new int[p.length];
            for (int i = 0; i < p.length; i++) o[i] = f.f(p[i] >> 16 & 255, p[i] >> 8 & 255, p[i] & 255);
            return o;
        };
    }

    /** 3x3 colour matrix (rows r, g, b) plus an offset added to every channel. */
    static Op mat(double off, double... m) {
        return px((r, g, b) -> rgb(m[0] * r + m[1] * g + m[2] * b + off, m[3] * r + m[4] * g + m[5] * b + off, m[6] * r + m[7] * g + m[8] * b + off));
    }

    static Op tint(double kr, double kg, double kb) {
        return mat(0, kr, 0, 0, 0, kg, 0, 0, 0, kb);
    }

    /** Grey, then each output channel scaled. */
    static Op mono(double off, double kr, double kg, double kb) {
        return mat(off, .299 * kr, .587 * kr, .114 * kr, .299 * kg, .587 * kg, .114 * kg, .299 * kb, .587 * kb, .114 * kb);
    }

    /** Saturation s (1 = unchanged) with contrast k around mid grey. */
    static Op sat(double s, double k) {
        double a = .299 * (1 - s), b = .587 * (1 - s), c = .114 * (1 - s);
        return mat(128 * (1 - k), k * (a + s), k * b, k * c, k * a, k * (b + s), k * c, k * a, k * b, k * (c + s));
    }

    static Op levels(int n) {
        double step = 255.0 / (n - 1);
        return px((r, g, b) -> rgb(Math.round(r / step) * step, Math.round(g / step) * step, Math.round(b / step) * step));
    }

    /** Sobel gradient magnitude of the luminance, mapped per pixel by f(magnitude, original colour). */
    interface Edge { int f(double mag, int c); }

    static Op edges(Edge f) {
        return (p, w, h) -> {
            int[] o = new int[p.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double[] l = new double[9];
                    for (int k = 0; k < 9; k++) {
                        int xx = Math.min(w - 1, Math.max(0, x + k % 3 - 1)), yy = Math.min(h - 1, Math.max(0, y + k / 3 - 1));
                        l[k] = lum(p[yy * w + xx]);
                    }
                    double gx = l[2] + 2 * l[5] + l[8] - l[0] - 2 * l[3] - l[6], gy = l[6] + 2 * l[7] + l[8] - l[0] - 2 * l[1] - l[2];
                    o[y * w + x] = f.f(Math.min(255, Math.hypot(gx, gy)), p[y * w + x]);
                }
            }
            return o;
        };
    }

    static Op mosaic(int n) {
        return (p, w, h) -> {
            int[] o = new int[p.length];
            for (int by = 0; by < h; by += n) {
                for (int bx = 0; bx < w; bx += n) {
                    long r = 0, g = 0, b = 0, count = 0;
                    for (int y = by; y < Math.min(h, by + n); y++)
                        for (int x = bx; x < Math.min(w, bx + n); x++, count++) {
                            r += p[y * w + x] >> 16 & 255; g += p[y * w + x] >> 8 & 255; b += p[y * w + x] & 255;
                        }
                    int c = rgb(r / count, g / count, b / count);
                    for (int y = by; y < Math.min(h, by + n); y++)
                        for (int x = bx; x < Math.min(w, bx + n); x++) o[y * w + x] = c;
                }
            }
            return o;
        };
    }

    static Op emboss() {
        return (p, w, h) -> {
            int[] o = new int[p.length];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    double v = 128 + lum(p[Math.min(h - 1, y + 1) * w + Math.min(w - 1, x + 1)]) - lum(p[Math.max(0, y - 1) * w + Math.max(0, x - 1)]);
                    o[y * w + x] = rgb(v, v, v);
                }
            return o;
        };
    }

    /** The 37 names of res array filter_name, each a pixel transform. */
    static final Map<String, Op> FILTERS = new HashMap<>();
    static {
        Op poster = levels(4), comicColours = levels(5);
        FILTERS.put("candy", sat(1.8, 1.1));
        FILTERS.put("mosaic", mosaic(8));
        FILTERS.put("sepia", mat(0, .393, .769, .189, .349, .686, .168, .272, .534, .131));
        FILTERS.put("gray", mono(0, 1, 1, 1));
        FILTERS.put("invert", mat(255, -1, 0, 0, 0, -1, 0, 0, 0, -1));
        FILTERS.put("sketch", edges((m, c) -> rgb(255 - m, 255 - m, 255 - m)));
        FILTERS.put("pencil", edges((m, c) -> rgb(255 - m / 2, 255 - m / 2, 255 - m / 2)));
        FILTERS.put("emboss", emboss());
        FILTERS.put("posterize", poster);
        FILTERS.put("warm", tint(1.15, 1.0, 0.85));
        FILTERS.put("cool", tint(0.85, 1.0, 1.15));
        FILTERS.put("vintage", mat(30, .31, .62, .15, .28, .55, .13, .22, .43, .1));
        FILTERS.put("neon", edges((m, c) -> rgb(m * 0.3, m, m)));
        FILTERS.put("pop", sat(2.5, 1.2));
        FILTERS.put("noir", mono(-90, 1.7, 1.7, 1.7));
        FILTERS.put("sunset", tint(1.2, 0.9, 0.7));
        FILTERS.put("ocean", tint(0.7, 0.95, 1.25));
        FILTERS.put("forest", tint(0.8, 1.15, 0.8));
        FILTERS.put("rose", tint(1.2, 0.85, 0.95));
        FILTERS.put("gold", tint(1.2, 1.05, 0.6));
        FILTERS.put("silver", mono(20, 1, 1, 1.05));
        FILTERS.put("bronze", mono(0, 1.1, 0.85, 0.6));
        FILTERS.put("cyan", tint(0.6, 1, 1));
        FILTERS.put("magenta", tint(1, 0.6, 1));
        FILTERS.put("yellow", tint(1, 1, 0.6));
        FILTERS.put("contrast", sat(1, 1.5));
        FILTERS.put("bright", mat(40, 1, 0, 0, 0, 1, 0, 0, 0, 1));
        FILTERS.put("dark", tint(0.6, 0.6, 0.6));
        FILTERS.put("fade", mat(60, .7, 0, 0, 0, .7, 0, 0, 0, .7));
        FILTERS.put("vivid", sat(1.5, 1));
        FILTERS.put("solar", px((r, g, b) -> rgb(r > 127 ? 255 - r : r, g > 127 ? 255 - g : g, b > 127 ? 255 - b : b)));
        FILTERS.put("thermal", px((r, g, b) -> {
            double v = (.299 * r + .587 * g + .114 * b) / 255;
            return rgb(510 * v - 255, 255 - Math.abs(510 * v - 255), 255 - 510 * v);
        }));
        FILTERS.put("night", mono(0, 0.4, 0.6, 1.0));
        FILTERS.put("dream", mat(50, .85, 0, 0, 0, .7, 0, 0, 0, .8));
        FILTERS.put("retro", (p, w, h) -> levels(6).apply(FILTERS.get("sepia").apply(p, w, h), w, h));
        FILTERS.put("comic", edges((m, c) -> m > 100 ? 0 : comicColours.apply(new int[]{c}, 1, 1)[0]));
        FILTERS.put("edge", edges((m, c) -> rgb(m, m, m)));
    }
}
