/*
 * Stand-in server for the hosts the app calls (see stubs/hosts): the notification feed, the device
 * statistics report, the audio packages and the notification images. It is not the real service:
 * notices come from stubs/notices.json, audio is spoken by espeak-ng and encoded by lame, and each
 * package is zipped with the password that res/xml/zip_refrence.xml gives it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class StubServer {
    /** The app drops the first four characters of every answer (substring(4)). */
    static final String PREFIX = "\r\n\r\n";
    static final File ROOT = new File(System.getProperty("stub.root", "."));
    static final File CACHE = new File(ROOT, "target/stub-cache");
    static final Map<String, Map<String, String>> devices = new HashMap<>();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("stub server on port " + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Matcher zip = Pattern.compile("/bff-mp3/(\\w+)_mobile/(\\d+)@(\\d+)-(\\d+)\\.zip").matcher(path);
            Matcher mp3 = Pattern.compile("/sci-mp3/\\w+?_(\\d+)_(\\d+)\\.mp3").matcher(path);
            Matcher png = Pattern.compile("/sci-images/(\\d+)\\.png").matcher(path);
            if (path.endsWith("mobile_notifications.php") || path.endsWith("Notification.php"))
                send(ex, 200, (PREFIX + notices(form.get("id"))).getBytes(StandardCharsets.UTF_8));
            else if (path.endsWith("mobile_statistics.php"))
                send(ex, 200, (PREFIX + report(form)).getBytes(StandardCharsets.UTF_8));
            else if (zip.matches())
                send(ex, 200, Files.readAllBytes(audioPackage(zip.group(1), Integer.parseInt(zip.group(2)),
                        Integer.parseInt(zip.group(3)), Integer.parseInt(zip.group(4))).toPath()));
            else if (mp3.matches())
                send(ex, 200, Files.readAllBytes(speak(Integer.parseInt(mp3.group(1)), Integer.parseInt(mp3.group(2))).toPath()));
            else if (png.matches())
                send(ex, 200, image(Integer.parseInt(png.group(1))));
            else
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    /** The notices of stubs/notices.json whose Id the app does not hold yet. */
    static String notices(String held) throws IOException {
        Set<String> have = new HashSet<>();
        if (held != null)
            for (String id : held.split(","))
                have.add(id.trim());
        String all = Files.readString(new File(ROOT, "stubs/notices.json").toPath(), StandardCharsets.UTF_8);
        List<String> fresh = new ArrayList<>();
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(all);
        while (m.find()) {
            Matcher id = Pattern.compile("\"Id\"\\s*:\\s*\"(\\d+)\"").matcher(m.group());
            if (id.find() && !have.contains(id.group(1)))
                fresh.add(m.group());
        }
        return "{\"total\":" + fresh.size() + ",\"data\":[" + String.join(",", fresh) + "]}";
    }

    /** Records the reported device; OK for a new device, EXIST for one already reported. */
    static synchronized String report(Map<String, String> form) {
        String key = form.get("DEVICEID") + "|" + form.get("MODEL");
        return devices.put(key, form) == null ? "OK" : "EXIST";
    }

    static String password(String pkg) throws IOException {
        String table = Files.readString(new File(ROOT, "src/main/res/xml/zip_refrence.xml").toPath());
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(pkg) + "\" password=\"([^\"]*)\"").matcher(table);
        if (!m.find())
            throw new IOException("no package " + pkg);
        return m.group(1);
    }

    static synchronized File audioPackage(String reciter, int sure, int start, int end) throws Exception {
        String pkg = sure + "@" + start + "-" + end;
        File zip = new File(CACHE, reciter + "/" + pkg + ".zip");
        if (zip.exists())
            return zip;
        String pass = password(pkg);
        zip.getParentFile().mkdirs();
        ArrayList<File> files = new ArrayList<>();
        // the player starts every sura but 1 and 9 at aye 0, the opening formula, from its first package
        for (int aye = start == 1 && sure != 1 && sure != 9 ? 0 : start; aye <= end; aye++)
            files.add(speak(sure, aye));
        ZipParameters params = new ZipParameters();
        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        params.setEncryptFiles(true);
        params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        params.setPassword(pass);
        new ZipFile(zip).addFiles(files, params);
        return zip;
    }

    /** One aye read out as an mp3 named as the player looks it up: SSSAAA.mp3. */
    static synchronized File speak(int sure, int aye) throws Exception {
        File mp3 = new File(CACHE, String.format("mp3/%03d%03d.mp3", sure, aye));
        if (mp3.exists())
            return mp3;
        mp3.getParentFile().mkdirs();
        File wav = new File(mp3.getParentFile(), mp3.getName() + ".wav");
        run("espeak-ng", "-w", wav.getPath(), "Sura " + sure + ", aya " + aye);
        run("lame", "--quiet", wav.getPath(), mp3.getPath());
        wav.delete();
        return mp3;
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0)
            throw new IOException(String.join(" ", cmd) + " failed");
    }

    /** A solid picture for notice n, its colour taken from the number. */
    static byte[] image(int n) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((n * 0.27f) % 1f, 0.6f, 0.8f);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
