/*
 * A stand-in for the server that the TV-box app talks to. It is NOT the real server (which commands
 * boxes and devices and is not rebuilt); it only lets the app run on this machine.
 *
 * It listens on 127.0.0.1 only:
 *  - TCP 11112: each line is Base64(UTF-8 text), an "ECHO " prefix is tolerated. It answers each
 *    request of the protocol with Base64(text) + CRLF (or the raw line "Hello"), completes a QR
 *    binding on the console command "bind" or after a delay, and pushes live readings.
 *  - HTTP (default 18080): /TVAppConnect.html, /app_DeviceHistoryData_Hour (AES-encrypted request),
 *    /media/<name> and /apk/<name>.
 * Every answer is made from its data file (data.txt beside this file), its clock and its in-memory
 * state (bound boxes, MAC-login lists). Media and APK bytes are placeholders generated at start-up.
 *
 * Run:  java stubs/standin/StandInServer.java [--http-port N] [--bind-after SECONDS] [--bound]
 * Console (stdin): bind [id] (no id: every waiting box)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.zip.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    /** Key and IV of the app's request cipher (sdk/crypto/AesCipher). */
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "0392039203920300";
    /** Reading channels of a device, in data-file order; AMP is each one's relative swing. */
    static final int PM25 = 0, TVOC = 1, CO2 = 2, TEMP = 3, HUMI = 4, PA = 5;
    static final double[] AMP = {0.35, 0.3, 0.2, 0.06, 0.12, 0.3};
    static final int TCP_PORT = 11112, PUSH_EVERY = 5;
    static final String DATA = "stubs/standin/data.txt";

    record City(String name, String province, String district, String countryId, String proId, String cityId,
                String disId, String info, double temp, String windDir, String windPower, double pm25, double humidity) { }

    record Device(String type, String mac, String name, City city, boolean online, double[] base) { }

    /** A TV box, known by the id it sends. Bound means its QR binding is complete. */
    static final class Box {
        final String id;
        volatile boolean bound;
        final Set<String> manual = new LinkedHashSet<>();   // MAC-login list; guarded by itself
        ScheduledFuture<?> pending;                          // binding timer; guarded by this

        Box(String id, boolean bound) {
            this.id = id;
            this.bound = bound;
        }
    }

    /** One TCP connection. Nothing is written to it before the box has spoken on it. */
    static final class Conn {
        final Socket socket;
        final int n;
        volatile String boxId;
        volatile boolean spoken;
        volatile boolean askedList;   // it asked for a device list, so it is past its QR screen
        volatile boolean greeted;     // it got the Hello of a bound box

        Conn(Socket socket, int n) {
            this.socket = socket;
            this.n = n;
        }

        void send(String text) {
            log(this + " -> " + cut(text));
            write(Base64.getEncoder().encodeToString(text.getBytes(UTF_8)));
        }

        void hello() {
            log(this + " -> Hello (raw)");
            write("Hello");
        }

        synchronized void write(String line) {
            if (!spoken || line.isEmpty()) {
                return;
            }
            try {
                socket.getOutputStream().write((line + "\r\n").getBytes(UTF_8));
            } catch (IOException e) {
                log(this + " write failed: " + e.getMessage());
            }
        }

        @Override
        public String toString() {
            return "#" + n + (boxId == null ? "" : "[" + boxId + "]");
        }
    }

    int httpPort = 18080;
    int bindAfter = 20;
    boolean allBound;

    final Map<String, String> settings = new HashMap<>();
    final List<String> notices = new ArrayList<>();
    final List<String[]> mediaRows = new ArrayList<>();
    final Map<String, City> cities = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();   // HTTP path -> bytes
    final Map<String, Box> boxes = new ConcurrentHashMap<>();
    final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    final AtomicInteger connCount = new AtomicInteger();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "timer"));

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        StandInServer s = new StandInServer();
        s.parseArgs(args);
        Path data = s.findData();
        s.load(data);
        s.makeFiles();
        log("data " + data + ": " + s.devices.size() + " devices, " + s.cities.size() + " cities, "
                + s.notices.size() + " notices, " + s.mediaRows.size() + " media; boxes "
                + (s.allBound ? "start bound" : "bind on 'bind'" + (s.bindAfter > 0 ? " or after " + s.bindAfter + " s" : " only")));
        s.startHttp();
        s.startConsole();
        s.timer.scheduleAtFixedRate(s::pushAll, PUSH_EVERY, PUSH_EVERY, TimeUnit.SECONDS);
        s.serveTcp();
    }

    // ---------------------------------------------------------------- options, data, files

    void parseArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = a.equals("--bound") || i + 1 >= args.length ? null : args[++i];
            if (v == null && !a.equals("--bound")) {
                throw new IllegalArgumentException("option " + a + " needs a value (see the top comment)");
            }
            switch (a) {
                case "--http-port" -> httpPort = Integer.parseInt(v);
                case "--bind-after" -> bindAfter = Integer.parseInt(v);
                case "--bound" -> allBound = true;
                default -> throw new IllegalArgumentException("unknown option " + a + " (see the top comment)");
            }
        }
    }

    /** The data file, tried relative to the working dir, then beside this source file. */
    Path findData() {
        List<Path> tries = new ArrayList<>(List.of(Path.of(DATA)));
        var source = StandInServer.class.getProtectionDomain().getCodeSource();
        if (source != null && source.getLocation().getPath().endsWith(".java")) {
            tries.add(Path.of(source.getLocation().getPath()).resolveSibling(Path.of(DATA).getFileName()));
        }
        return tries.stream().filter(Files::isRegularFile).findFirst()
                .orElseThrow(() -> new IllegalStateException("data file not found, tried " + tries));
    }

    /** Lines "key = value"; rows of several fields split them on '|'. */
    void load(Path file) throws IOException {
        List<String[]> deviceRows = new ArrayList<>();
        for (String raw : Files.readAllLines(file, UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException(file + ": no '=' in: " + line);
            }
            String key = line.substring(0, eq).strip();
            String value = line.substring(eq + 1).strip();
            String[] f = value.split("\\s*\\|\\s*");
            switch (key) {
                case "notice" -> notices.add(value);
                case "media" -> mediaRows.add(f);
                case "device" -> deviceRows.add(f);
                case "city" -> cities.put(f[0], new City(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7],
                        Double.parseDouble(f[8]), f[9], f[10], Double.parseDouble(f[11]), Double.parseDouble(f[12])));
                default -> settings.put(key, value);
            }
        }
        for (String[] f : deviceRows) {
            if (!f[1].matches("[0-9a-f]{12}") || !cities.containsKey(f[3])) {
                throw new IllegalArgumentException(file + ": bad MAC or unknown city in device " + String.join("|", f));
            }
            double[] base = new double[6];
            for (int i = 0; i < 6; i++) {
                base[i] = Double.parseDouble(f[5 + i]);
            }
            devices.put(f[1], new Device(f[0], f[1], f[2], cities.get(f[3]), f[4].equals("1"), base));
        }
    }

    String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    /** The served media (solid-colour PNGs, placeholder MP4s) and the placeholder APK. */
    void makeFiles() throws IOException {
        for (String[] m : mediaRows) {
            files.put("/media/" + m[0], m[0].endsWith(".png") ? png(m.length > 1 ? m[1] : "808080") : mp4(m[0]));
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            ZipEntry entry = new ZipEntry("standin.txt");
            entry.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));   // fixed, so the bytes and MD5 never change
            zip.putNextEntry(entry);
            zip.write(("Placeholder APK of the stand-in server, version " + setting("version") + ".\n").getBytes(UTF_8));
            // about 256 KB in all, so that the app's download progress (in KB) moves
            zip.setLevel(0);
            ZipEntry padding = new ZipEntry("padding.bin");
            padding.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));
            zip.putNextEntry(padding);
            zip.write(new byte[256 * 1024]);
        }
        files.put("/apk/" + setting("apk"), apk.toByteArray());
    }

    static byte[] png(String rgbHex) throws IOException {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, Integer.parseInt(rgbHex, 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An "ftyp" box and a "free" box holding a note: a placeholder with no frames to play. */
    static byte[] mp4(String name) {
        byte[] note = ("placeholder video of the stand-in server: " + name + "; no frames").getBytes(UTF_8);
        ByteBuffer b = ByteBuffer.allocate(32 + note.length);
        b.putInt(24).put("ftypisom".getBytes(US_ASCII)).putInt(0x200).put("isommp41".getBytes(US_ASCII));
        return b.putInt(8 + note.length).put("free".getBytes(US_ASCII)).put(note).array();
    }

    /** Upper-case hex, as the app's FileHasher/FileMd5Util give it. */
    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- readings from data and clock

    /** Local-time hours since the epoch, so that t % 24 is the hour of the day. */
    static double hours(ZonedDateTime z) {
        return (z.toInstant().toEpochMilli() + z.getOffset().getTotalSeconds() * 1000L) / 3_600_000.0;
    }

    /** A daily swing plus a faster one (about 2 min) around the base value, phased per seed. */
    static double drift(double base, double amp, String seed, int channel, double t) {
        double p = ((seed.hashCode() * 31 + channel * 7919) & 0xffff) / 65536.0 * 2 * Math.PI;
        double slow = Math.sin(2 * Math.PI * t / 24 + p);
        double fast = Math.sin(2 * Math.PI * t * 29.3 + 3 * p);
        return Math.max(0, base * (1 + amp * slow + amp / 4 * fast));
    }

    static double value(Device d, int channel, double t) {
        return drift(d.base()[channel], AMP[channel], d.mac(), channel, t);
    }

    /** Mean of the 24 hourly values up to t, as on the history chart. */
    static double average(Device d, int channel, double t) {
        double sum = 0;
        for (int i = 0; i < 24; i++) {
            sum += value(d, channel, Math.floor(t) - i);
        }
        return sum / 24;
    }

    static double outdoorPm25(City c, double t) {
        return drift(c.pm25(), 0.4, c.name(), 9, t);
    }

    static double outdoorTemp(City c, double t) {
        return c.temp() + 4 * Math.sin(2 * Math.PI * (t - 9) / 24);   // warmest at 15:00
    }

    /** Chinese AQI (IAQI) of a PM2.5 concentration in µg/m³. */
    static int aqi(double pm25) {
        double[] c = {0, 35, 75, 115, 150, 250, 350, 500};
        int[] i = {0, 50, 100, 150, 200, 300, 400, 500};
        for (int k = 1; k < c.length; k++) {
            if (pm25 <= c[k]) {
                return (int) Math.round(i[k - 1] + (i[k] - i[k - 1]) * (pm25 - c[k - 1]) / (c[k] - c[k - 1]));
            }
        }
        return 500;
    }

    static String level(int aqi) {
        return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : aqi <= 200 ? "中度污染"
                : aqi <= 300 ? "重度污染" : "严重污染";
    }

    static String num(double v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    // ---------------------------------------------------------------- JSON, built by hand

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\t", "\\t") + "\"";
    }

    /** An object from key, value pairs; values are quoted strings, or bare numbers when quoted is false. */
    static String obj(boolean quoted, String... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) {
            j.add(q(kv[i]) + ":" + (quoted ? q(kv[i + 1]) : kv[i + 1]));
        }
        return j.toString();
    }

    static String obj(String... kv) {
        return obj(true, kv);
    }

    /** A JSON array of the items, or "0" (which the app drops) when there are none and zeroIfEmpty. */
    static String array(List<String> items, boolean zeroIfEmpty) {
        return items.isEmpty() && zeroIfEmpty ? "0" : "[" + String.join(",", items) + "]";
    }

    /** The string value of a key in a small flat JSON object, or "". */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    String deviceJson(Device d) {
        City c = d.city();
        return obj("DeviceType", d.type(), "DeviceName", d.name(), "DeviceMac", d.mac(), "IsOnLine", d.online() ? "1" : "0",
                "QR", setting("qr.device") + d.mac(), "CityName", c.name(), "CountryID", c.countryId(),
                "ProID", c.proId(), "CityID", c.cityId(), "DisID", c.disId());
    }

    static String onlineData(Device d, double t) {
        double out = outdoorPm25(d.city(), t);
        return obj("DeviceType", d.type(), "DeviceName", d.name(), "DeviceMac", d.mac(),
                "PM25", num(value(d, PM25, t), 0), "PA", num(value(d, PA, t), 3), "TVOC", num(value(d, TVOC, t), 2),
                "CO2", num(value(d, CO2, t), 0), "Temperature", num(value(d, TEMP, t), 1),
                "Humidity", num(value(d, HUMI, t), 0), "AQIPM25", num(out, 0), "CityName", d.city().name(),
                "AQIData", String.valueOf(aqi(out)), "AvgPM25", num(average(d, PM25, t), 0),
                "AvgCO2", num(average(d, CO2, t), 0));
    }

    String weather(Device d) {
        City c = d.city();
        ZonedDateTime now = ZonedDateTime.now();
        return obj("CityName", c.name(), "CountryName", setting("country"), "DeviceMac", d.mac(),
                "DisName", c.district(), "Info", c.info(), "ProvinceName", c.province(),
                "Pt", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00")),
                "Temperature", num(outdoorTemp(c, hours(now)), 0) + "℃", "WindDirect", c.windDir(),
                "WindPower", c.windPower());
    }

    /**
     * Outdoor data of the city with that CityID, else "0" (no weather: the app drops it); the gases
     * follow PM2.5 by fixed ratios.
     */
    String outdoor(String cityId) {
        City c = cities.values().stream().filter(x -> x.cityId().equals(cityId)).findFirst().orElse(null);
        if (c == null) {
            return "0";
        }
        ZonedDateTime now = ZonedDateTime.now();
        double pm = outdoorPm25(c, hours(now));
        String temp = num(outdoorTemp(c, hours(now)), 0);
        return obj("Date", now.toLocalDate().toString(), "Info", c.info(), "SD", num(c.humidity(), 0) + "%",
                "Temp", temp + "℃", "WindDir", c.windDir(), "WindPower", c.windPower(), "aqi", String.valueOf(aqi(pm)),
                "co", num(0.4 + pm / 200, 1), "d", String.valueOf(now.getDayOfMonth()), "h", String.valueOf(now.getHour()),
                "last", now.format(DateTimeFormatter.ofPattern("HH:00")), "m", String.valueOf(now.getMonthValue()),
                "no2", num(pm * 0.5, 0), "o3", num(40 + pm * 0.3, 0), "pm10", num(pm * 1.6, 0), "pm25", num(pm, 0),
                "rank", level(aqi(pm)), "so2", num(pm * 0.12, 0), "temp", temp);
    }

    /** AppType 0 / AppPosition 1 is what processMedia downloads: FileType 0 a video, 1 a file (picture). */
    String mimes() {
        List<String> media = new ArrayList<>();
        for (String[] m : mediaRows) {
            String ext = m[0].substring(m[0].lastIndexOf('.'));
            media.add(obj("PathUrl", url("/media/" + m[0]), "MIMEType", ext, "MD5Str", md5(files.get("/media/" + m[0])),
                    "FName", m[0], "Sort", String.valueOf(media.size() + 1), "FileType", ext.equals(".mp4") ? "0" : "1",
                    "AppPosition", "1", "AppType", "0", "IsShow", "1"));
        }
        return obj(false, "AppTitle", q(setting("title")), "AppMIME", array(media, false));
    }

    String version() {
        String path = "/apk/" + setting("apk");
        return obj("CreateTime", setting("version.time"), "MD5Str", md5(files.get(path)), "PathUrl", url(path),
                "VerContent", setting("version.content"), "VerNo", setting("version"));
    }

    String url(String path) {
        return "http://127.0.0.1:" + httpPort + path;
    }

    // ---------------------------------------------------------------- TCP

    void serveTcp() throws IOException {
        try (ServerSocket server = new ServerSocket(TCP_PORT, 50, InetAddress.getLoopbackAddress())) {
            log("TCP on 127.0.0.1:" + TCP_PORT + ", HTTP on 127.0.0.1:" + httpPort + "; console: bind [id]");
            while (true) {
                Conn c = new Conn(server.accept(), connCount.incrementAndGet());
                conns.add(c);
                daemon(() -> readLoop(c), "conn-" + c.n).start();
            }
        }
    }

    /** Splits the text on "\n", strips "\r" and "ECHO ", skips empty lines, Base64-decodes the rest. */
    void readLoop(Conn c) {
        log(c + " connected from " + c.socket.getRemoteSocketAddress());
        try (Socket s = c.socket; Reader in = new InputStreamReader(s.getInputStream(), UTF_8)) {
            StringBuilder buf = new StringBuilder();
            char[] chunk = new char[1024];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.append(chunk, 0, n);
                for (int nl; (nl = buf.indexOf("\n")) >= 0; buf.delete(0, nl + 1)) {
                    String line = buf.substring(0, nl).replace("\r", "").strip();
                    line = line.startsWith("ECHO ") ? line.substring(5).strip() : line;
                    if (line.isEmpty()) {
                        continue;
                    }
                    String text;
                    try {
                        text = new String(Base64.getDecoder().decode(line), UTF_8);
                    } catch (IllegalArgumentException e) {
                        log(c + " <- (not Base64, ignored) " + cut(line));
                        continue;
                    }
                    c.spoken = true;
                    log(c + " <- " + cut(text));
                    try {
                        handle(c, text);
                    } catch (RuntimeException e) {
                        log(c + " failed to answer: " + e);
                    }
                }
            }
        } catch (IOException e) {
            log(c + " " + e.getMessage());
        } finally {
            conns.remove(c);
            log(c + " closed");
        }
    }

    /** Requests are "TV_APP,3,<id>" or "TV_APP,3,<COMMAND>,<id>[,args]" (commands hold a '_', ids none). */
    void handle(Conn c, String text) {
        String[] p = text.split(",", -1);
        if (p.length < 3 || !p[0].equals("TV_APP")) {
            log(c + " (not a request, no answer)");
            return;
        }
        String cmd = p[2].contains("_") ? p[2] : "";
        String id = cmd.isEmpty() ? p[2] : p.length > 3 ? p[3] : "";
        String arg = p.length > 4 ? p[4] : "";
        boolean first = c.boxId == null;
        c.boxId = id;
        Box box = boxes.computeIfAbsent(id, k -> new Box(k, allBound));
        double t = hours(ZonedDateTime.now());
        switch (cmd) {
            case "" -> {   // first on a connection only from the QR page: the box has no binding (first run, logout)
                if (first && box.bound) {
                    box.bound = false;
                    log("box " + id + " starts on its QR page: no longer bound");
                }
                log(c + " box " + id + " announced itself (no answer)");
            }
            case "APP2S_Driver_Firmware" -> log(c + " app version " + (p.length > 5 ? p[5] : "?") + " (no answer)");
            case "D2S_TVConnection" -> {
                if (box.bound) {
                    if (!c.greeted) {   // once a connection: the QR page answers a Hello with this request
                        c.greeted = true;
                        c.hello();
                    }
                } else {
                    c.send("S2D_TVQRStr," + (setting("qr.box") + id).replace(",", ""));
                    scheduleBind(box);
                }
            }
            case "D2S_TVDeviceList" -> {   // "0" (dropped by the app) until the box is bound
                c.askedList = true;
                c.send("D2S_TVDeviceList#" + (box.bound ? array(devices.values().stream().map(this::deviceJson).toList(), false) : "0"));
            }
            case "APP_TVDeviceList" -> {   // "[]" when empty: after "0" the app reads a null list
                c.askedList = true;
                c.send("APP_TVDeviceList#" + array(manualDevices(box).stream().map(this::deviceJson).toList(), false));
            }
            case "APP_CheckMAC" -> c.send("APP_CheckMAC," + checkMac(box, arg));
            case "APP_DelMacFromList" -> c.send("APP_DelMacFromList," + delMac(box, arg));
            case "APP_DeviceDatas" -> c.send("APP_DeviceDatas#" + array(Arrays.stream(arg.split("&")).map(this::device)
                    .filter(Objects::nonNull).map(d -> onlineData(d, t)).toList(), true));
            case "APP_Weather" -> c.send("APP_Weather#" + (device(arg) == null ? "0" : weather(device(arg))));
            case "APP_VersionUpdate" -> c.send("APP_VersionUpdate#" + version());
            case "D2S_GetServerFullTime" -> {
                ZonedDateTime z = ZonedDateTime.now();
                int week = z.getDayOfWeek().getValue() % 7 + 1;   // 1 = Sunday ... 7 = Saturday, as DateUtil notes
                c.send("D2S_GetServerFullTime," + z.format(DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss")) + "," + week);
            }
            case "APP_DeviceExist" -> c.send("APP_DeviceExist," + (device(arg) != null ? "1" : "0"));
            case "APP_MIME" -> c.send("APP_MIME#" + mimes());
            case "APP_Notice" -> {
                List<String> list = new ArrayList<>();
                for (String notice : notices) {
                    list.add(obj("Sort", String.valueOf(list.size() + 1), "FileType", "2", "AppPosition", "0",
                            "TextContent", notice, "AppType", "0"));
                }
                c.send("APP_Notice#" + array(list, true));
            }
            case "APP_GetOutDoorWeather" -> c.send("APP_GetOutDoorWeather#" + outdoor(arg));
            default -> log(c + " (unknown command " + cmd + ", no answer)");
        }
    }

    /** A known device by its bare MAC (any case), or null. */
    Device device(String mac) {
        return devices.get(mac.strip().toLowerCase(Locale.ROOT));
    }

    List<Device> manualDevices(Box box) {
        synchronized (box.manual) {
            return box.manual.stream().map(devices::get).toList();
        }
    }

    String checkMac(Box box, String mac) {
        Device d = device(mac);
        synchronized (box.manual) {
            return d == null ? "设备不存在" : box.manual.add(d.mac()) ? "添加成功" : "设备已在列表中";
        }
    }

    String delMac(Box box, String mac) {
        Device d = device(mac);
        synchronized (box.manual) {
            return d != null && box.manual.remove(d.mac()) ? "删除成功" : "设备不在列表中";
        }
    }

    void scheduleBind(Box box) {
        synchronized (box) {
            if (bindAfter > 0 && box.pending == null) {
                box.pending = timer.schedule(() -> bind(box, "timer"), bindAfter, TimeUnit.SECONDS);
            }
        }
        log("box " + box.id + " waits for its binding: type 'bind " + box.id + "'"
                + (bindAfter > 0 ? " or wait " + bindAfter + " s" : ""));
    }

    void bind(Box box, String why) {
        synchronized (box) {
            if (box.pending != null) {
                box.pending.cancel(false);
                box.pending = null;
            }
            if (box.bound) {
                return;
            }
            box.bound = true;
        }
        log("box " + box.id + " bound (" + why + ")");
        for (Conn c : conns) {
            if (box.id.equals(c.boxId)) {
                c.send("S2D_UserScanComplete,1");
                if (c.askedList) {   // past its QR screen, the app asks again only after a Hello
                    c.hello();
                }
            }
        }
    }

    /** Live readings to each connection whose box spoke: all online devices if bound, else its MAC list. */
    void pushAll() {
        try {
            double t = hours(ZonedDateTime.now());
            for (Conn c : conns) {
                Box box = c.boxId == null ? null : boxes.get(c.boxId);
                if (!c.spoken || box == null) {
                    continue;
                }
                StringBuilder summary = new StringBuilder();
                for (Device d : box.bound ? new ArrayList<>(devices.values()) : manualDevices(box)) {
                    if (d.online()) {
                        String json = onlineData(d, t);
                        c.write(Base64.getEncoder().encodeToString(("S2D_TVJsonData#" + json).getBytes(UTF_8)));
                        summary.append(' ').append(d.mac(), 8, 12).append(":PM25=").append(field(json, "PM25"));
                    }
                }
                if (summary.length() > 0) {
                    log(c + " -> S2D_TVJsonData" + summary);
                }
            }
        } catch (RuntimeException e) {
            log("push failed: " + e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    void startHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::http);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(r, "http")));
        http.start();
    }

    void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        log("http <- " + ex.getRequestMethod() + " " + cut(ex.getRequestURI().toString()));
        int code = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        try {
            if (path.equals("/TVAppConnect.html")) {
                body = "ok".getBytes(UTF_8);
            } else if (path.equals("/app_DeviceHistoryData_Hour")) {
                body = history(ex.getRequestURI().getRawQuery()).getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            } else if (files.containsKey(path)) {
                body = files.get(path);
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                        : "application/vnd.android.package-archive";
            } else {
                code = 404;
                body = "not found".getBytes(UTF_8);
            }
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            code = 400;
            body = ("bad request: " + e.getMessage()).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        log("http -> " + code + " " + body.length + " bytes"
                + (type.startsWith("text") || type.contains("json") ? ": " + cut(new String(body, UTF_8)) : ""));
    }

    /** para: URL-encoded Base64 (maybe wrapped) of AES/CBC/PKCS5 over {"DeviceMac":..,"DataType":..}. */
    String history(String query) throws GeneralSecurityException {
        String para = Arrays.stream(query == null ? new String[0] : query.split("&")).filter(kv -> kv.startsWith("para="))
                .map(kv -> URLDecoder.decode(kv.substring(5), UTF_8)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no para"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(UTF_8)));
        byte[] sealed = Base64.getDecoder().decode(para.replaceAll("[\\r\\n\\t]", "").replace(' ', '+'));
        String json = new String(cipher.doFinal(sealed), UTF_8);
        log("http    history request " + json);
        Device d = device(field(json, "DeviceMac"));
        List<String> rows = new ArrayList<>();
        ZonedDateTime hour = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; d != null && i < 24; i++) {   // newest first: the chart reads rows 11..0 right to left
            ZonedDateTime z = hour.minusHours(i);
            double t = hours(z);
            rows.add(obj(false, "设备地址", q(d.mac()), "年份", "" + z.getYear(), "月份", "" + z.getMonthValue(),
                    "日", "" + z.getDayOfMonth(), "小时", "" + z.getHour(), "检测PM2.5", num(value(d, PM25, t), 0),
                    "室外PM2.5", num(outdoorPm25(d.city(), t), 0), "温度", num(value(d, TEMP, t), 1),
                    "湿度", num(value(d, HUMI, t), 1), "CO2", num(value(d, CO2, t), 0), "TVOC", num(value(d, TVOC, t), 2),
                    "甲醛", num(value(d, PA, t), 3)));
        }
        return obj(false, "设备数据", array(rows, false));
    }

    // ---------------------------------------------------------------- console and helpers

    void startConsole() {
        daemon(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    command(line.strip());
                }
            } catch (IOException e) {
                log("console: " + e.getMessage());
            }
            log("console input ended; still serving");
        }, "console").start();
    }

    void command(String line) {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].strip() : "";
        switch (w[0]) {
            case "" -> { }
            case "bind" -> {
                List<Box> todo = !arg.isEmpty() ? List.of(boxes.computeIfAbsent(arg, k -> new Box(k, false)))
                        : boxes.values().stream().filter(b -> !b.bound).toList();
                if (todo.isEmpty()) {
                    log("no box waits for a binding");
                }
                todo.forEach(b -> bind(b, "console"));
            }
            default -> log("unknown command; the only one is: bind [id]");
        }
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static String cut(String s) {
        return s.length() <= 200 ? s : s.substring(0, 200) + "...(" + s.length() + " chars)";
    }

    static synchronized void log(String msg) {
        System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " " + msg);
    }
}
