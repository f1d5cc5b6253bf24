/*
 * DashCam: a stand-in for the Wi-Fi dash camera the app talks to, for runs and tests on this
 * machine. It is not the device's software: it was written from what the app's own code sends
 * and expects, and it plays the device's part on 127.0.0.1.
 *
 * Run alone:  java stubs/dashcam/DashCam.java <folder> [heartbeat ms, 0 = none]
 *             (type "stop" to send the device-stop message 40888, "quit" to end)
 * In-process: DashCam cam = DashCam.start(folder); ... cam.stop();
 *
 * Ports (all on 127.0.0.1, or the loopback address in -Dcom.cyveza.serverip; SO_REUSEADDR): 5000 commands, 5001 file data, 5002 audio (PCM),
 * 5003 GPS, 5004 G-sensor.
 * Command frames, phone -> device: 0x02 | cmd u16 BE | len u32 LE | payload | 0x03 | XOR of all
 * earlier bytes; device -> phone the same with 0x01 first. Every frame sent carries a payload
 * (at least a 4-byte result), since the app drops frames whose payload is empty.
 *
 * The folder is the camera's memory card. A file is a list entry when its name has at least 21
 * characters, starts with '2' (YYYYMMDD_HHMMSS_KC...), has the kind letter K at index 16
 * (I normal, E event, P park, J photo), camera letter A (front) at 17, and is no side file
 * (.pcm .gps .gsd). The entry's name is the file name's first 21 characters: a photo
 * 20240101_121000_JA.jpg is listed as 20240101_121000_JA.jp, to which the app adds the "g".
 * A file equal but for 'B' at 17 is the same recording's rear camera: it is no entry of its own,
 * it sets the front entry's channel byte to 2 and is what 8200 sends for channel 1. Entries are
 * sorted by name; an entry's index is its place in that order. Audio for a download is the chosen
 * file's sibling with .pcm in place of its extension (a rear file without one uses the front's);
 * GPS and G-sensor bytes come from .gps/.gsd siblings, or are made up (one line a second; a level
 * 1 g reading a frame). Photos taken with 40904 are copies of the first photo found at start,
 * written to the folder under the device clock's time: run on a copy of a folder to keep it as is.
 * SD format (40991) only hides the files then present; nothing is deleted.
 *
 * The sample/ folder was made on this machine: the .h264 files by ffmpeg with libx264 (baseline,
 * 160x96, 1 s of its lavfi test sources testsrc at 30 fps, smptebars at 25 fps for the rear
 * camera, testsrc2 for the event; SEI units removed with the filter_units bitstream filter),
 * the .pcm files (1 s sine tones, 440 and 660 Hz, 16-bit LE mono 8 kHz) and the JPEG (a drawn
 * gradient through javax.imageio) by small throwaway Java programs. Each 1 s .h264 and .pcm was
 * then repeated three times end to end: a recording is 3 s long with a keyframe each second, since
 * the app's MP4 muxer (isoparser's DefaultMp4Builder) wrote no video for a 1 s, one-keyframe one.
 */
package com.cyveza.stub;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class DashCam {
    /** The app's setting for the device's address, here one of this machine's loopback addresses. */
    static final String ADDRESS = System.getProperty("com.cyveza.serverip", "127.0.0.1");
    public static final int CMD_PORT = 5000, FILE_PORT = 5001, AUDIO_PORT = 5002, GPS_PORT = 5003,
            GSENSOR_PORT = 5004;
    /** Entries in one 40998 page. The app takes every page the device sends; it asks for none. */
    static final int PAGE = 20;
    static final String KINDS = "IEPJ";
    static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /** Settings commands: command -> offset of the u32 config field its index is written to. */
    static final Map<Integer, Integer> SETTINGS = Map.ofEntries(
            Map.entry(40961, 0), Map.entry(40864, 8), Map.entry(40866, 12), Map.entry(40973, 16),
            Map.entry(40878, 40), Map.entry(40884, 44), Map.entry(40874, 48), Map.entry(40985, 52),
            Map.entry(40876, 56), Map.entry(40882, 60), Map.entry(40880, 64), Map.entry(40892, 148),
            Map.entry(40908, 156), Map.entry(41078, 160), Map.entry(41090, 244));

    private record Pending(Object data, long until) {}

    private final File folder;
    private final byte[] config = defaults();
    private final byte[] photoTemplate;
    private final List<Object[]> log = new ArrayList<>();               // {Integer cmd, byte[] payload}
    private final Map<Integer, Pending> pending = new HashMap<>();      // data port -> what it sends next
    private final Map<Integer, Integer> forced = new ConcurrentHashMap<>();
    private final Set<String> hidden = ConcurrentHashMap.newKeySet();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Socket> commandSockets = ConcurrentHashMap.newKeySet();
    private final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
    private final Set<Thread> threads = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true, verbose;
    private volatile long heartbeatMs = 5000, clockOffsetMs;

    private DashCam(File folder) throws IOException {
        this.folder = folder;
        File photo = null;
        for (File f : files()) if (isEntry(f.getName(), 'J') && f.getName().toLowerCase().endsWith(".jpg")) { photo = f; break; }
        photoTemplate = photo == null ? null : Files.readAllBytes(photo.toPath());
    }

    /** Listens on the five ports of 127.0.0.1 and serves the folder until stop(). */
    public static DashCam start(File folder) throws IOException {
        if (!folder.isDirectory()) throw new FileNotFoundException("no folder " + folder);
        DashCam cam = new DashCam(folder);
        try {
            for (int port : new int[] {CMD_PORT, FILE_PORT, AUDIO_PORT, GPS_PORT, GSENSOR_PORT}) {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(ADDRESS, port), 50);
                cam.servers.add(server);
                cam.spawn("dashcam-accept-" + port, () -> cam.acceptLoop(server, port));
            }
        } catch (IOException e) {
            cam.stop();
            throw e;
        }
        return cam;
    }

    /** Closes every socket and waits for the threads to end. */
    public void stop() {
        running = false;
        for (ServerSocket s : servers) closeQuietly(s);
        for (Socket s : openSockets) closeQuietly(s);
        synchronized (pending) { pending.clear(); pending.notifyAll(); }
        for (Thread t : threads) {
            t.interrupt();
            try { t.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    // ---- for tests ----

    /** A copy of the 256-byte configuration as 41013 sends it. */
    public byte[] config() { synchronized (config) { return config.clone(); } }
    public int configInt(int offset) { synchronized (config) { return le(config, offset); } }
    public void setConfigInt(int offset, int value) { synchronized (config) { putLe(config, offset, value); } }
    /** Text field of the config, up to its first NUL. */
    public String configText(int offset, int len) {
        synchronized (config) { return text(config, offset, len); }
    }
    /** Commands received so far, in order. */
    public List<Integer> received() {
        synchronized (log) { List<Integer> l = new ArrayList<>(); for (Object[] e : log) l.add((Integer) e[0]); return l; }
    }
    /** Payload of the first logged command cmd, waiting up to ms for it; null if none came. */
    public byte[] waitFor(int cmd, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (log) {
            while (true) {
                for (Object[] e : log) if ((Integer) e[0] == cmd) return (byte[]) e[1];
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                log.wait(left);
            }
        }
    }
    public void clearLog() { synchronized (log) { log.clear(); } }
    /** Heartbeat (40886) period on each command connection; 0 or less sends none. */
    public void heartbeat(long ms) { heartbeatMs = ms; }
    /** Answers cmd with this result from now on, without acting on it (null: act and answer 0). */
    public void setResult(int cmd, Integer result) { if (result == null) forced.remove(cmd); else forced.put(cmd, result); }
    /** Sends 40888 (device stops) on every command connection. */
    public void sendDeviceStop() { for (Socket s : commandSockets) send(s, 40888, u32(0)); }
    public int connections() { return commandSockets.size(); }

    // ---- connections ----

    private void acceptLoop(ServerSocket server, int port) {
        while (running) {
            try {
                Socket s = server.accept();
                openSockets.add(s);
                spawn("dashcam-" + port, () -> {
                    try (s) {
                        if (port == CMD_PORT) serveCommands(s); else serveData(s, port);
                    } catch (IOException e) {
                        if (verbose) System.out.println("port " + port + ": " + e);
                    } finally {
                        openSockets.remove(s);
                    }
                });
            } catch (IOException e) {
                if (running) System.err.println("dashcam accept " + port + ": " + e);
            }
        }
    }

    private void serveCommands(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        commandSockets.add(s);
        Thread beat = spawn("dashcam-heartbeat", () -> {
            while (running && !s.isClosed()) {
                long ms = heartbeatMs;
                try { Thread.sleep(ms > 0 ? ms : 500); } catch (InterruptedException e) { return; }
                if (ms > 0 && heartbeatMs > 0) send(s, 40886, u32(0));
            }
        });
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            for (int b; running && (b = in.read()) >= 0; ) {
                if (b != 0x02) continue;                        // look for the next frame start
                byte[] head = new byte[6];
                in.readFully(head);
                int cmd = (head[0] & 0xff) << 8 | head[1] & 0xff, len = le(head, 2);
                if (len < 0 || len > 65536) { System.err.println("dashcam: bad length " + len); continue; }
                byte[] payload = new byte[len];
                in.readFully(payload);
                int end = in.read(), sum = in.read(), x = 0x02 ^ 0x03;
                for (byte h : head) x ^= h;
                for (byte p : payload) x ^= p;
                if (end != 0x03 || sum != (x & 0xff)) { System.err.println("dashcam: bad frame " + cmd); continue; }
                if (verbose) System.out.println("<- " + cmd + " " + hex(payload));
                synchronized (log) { log.add(new Object[] {cmd, payload}); log.notifyAll(); }
                handle(s, cmd, payload);
            }
        } catch (EOFException e) {
            // the phone closed the connection
        } finally {
            commandSockets.remove(s);
            beat.interrupt();
        }
    }

    private void handle(Socket s, int cmd, byte[] p) throws IOException {
        int arg = p.length >= 4 ? le(p, 0) : 0;
        Integer result = forced.get(cmd);
        if (result != null && cmd != 41012 && cmd != 40997 && cmd != 8200) {
            send(s, cmd == 8193 || cmd == 41009 ? cmd : cmd + 1, u32(result));
            return;
        }
        Integer field = SETTINGS.get(cmd);
        if (field != null) {
            synchronized (config) { putLe(config, field, arg); }
            send(s, cmd + 1, u32(0));
            return;
        }
        switch (cmd) {
            case 41022 -> { if (arg != 0) send(s, 41023, u32(0)); }   // index 0 = phone leaves: no answer
            case 41012 -> send(s, 41013, config());
            case 8193 -> send(s, 8193, u32(0));                        // live stream start
            case 41014 -> send(s, 41015, u32(0));                      // front/rear switch
            case 40904 -> send(s, 40905, u32(takePhoto()));
            case 40977 -> send(s, 40978, u32(setClock(p)));
            case 40997 -> sendList(s, arg);
            case 8200 -> startDownload(s, p);
            case 40991 -> { for (File f : files()) hidden.add(f.getName()); send(s, 40992, u32(0)); }
            case 41044 -> { synchronized (config) { System.arraycopy(defaults(), 0, config, 0, 256); } send(s, 41045, u32(0)); }
            case 41088 -> send(s, 41089, u32(setText(236, 8, p)));
            case 41009 -> send(s, 41009, u32(setText(124, 16, p)));
            case 511, 8194, 41018, 40887, 40889 -> { }                 // the app expects no answer
            default -> System.err.println("dashcam: unknown command " + cmd);
        }
    }

    /** Writes one device -> phone frame in a single write, so the app reads its header whole. */
    private void send(Socket s, int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 9];
        f[0] = 0x01;
        f[1] = (byte) (cmd >> 8);
        f[2] = (byte) cmd;
        putLe(f, 3, payload.length);
        System.arraycopy(payload, 0, f, 7, payload.length);
        f[f.length - 2] = 0x03;
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        try {
            synchronized (s) { s.getOutputStream().write(f); }
            if (verbose) System.out.println("-> " + cmd + " " + payload.length + " bytes");
        } catch (IOException e) {
            closeQuietly(s);
        }
    }

    // ---- files ----

    private List<File> files() {
        File[] all = folder.listFiles(File::isFile);
        List<File> l = new ArrayList<>(all == null ? List.of() : Arrays.asList(all));
        l.removeIf(f -> hidden.contains(f.getName()));
        l.sort(Comparator.comparing(File::getName));
        return l;
    }

    private static boolean isEntry(String n, char kind) {
        String low = n.toLowerCase();
        return n.length() >= 21 && n.charAt(0) == '2' && n.charAt(16) == kind && n.charAt(17) == 'A'
                && !low.endsWith(".pcm") && !low.endsWith(".gps") && !low.endsWith(".gsd");
    }

    /** {front, rear or null} for each entry of a kind, in the order the device lists them. */
    private List<File[]> entries(int kind) {
        List<File[]> l = new ArrayList<>();
        if (kind < 0 || kind >= KINDS.length()) return l;
        for (File f : files()) {
            String n = f.getName();
            if (!isEntry(n, KINDS.charAt(kind))) continue;
            File rear = new File(folder, n.substring(0, 17) + 'B' + n.substring(18));
            l.add(new File[] {f, rear.isFile() && !hidden.contains(rear.getName()) ? rear : null});
        }
        return l;
    }

    private void sendList(Socket s, int kind) {
        List<File[]> l = entries(kind);
        int pages = Math.max(1, (l.size() + PAGE - 1) / PAGE);
        for (int page = 0; page < pages; page++) {
            List<File[]> part = l.subList(Math.min(l.size(), page * PAGE), Math.min(l.size(), (page + 1) * PAGE));
            ByteBuffer b = ByteBuffer.allocate(8 + 32 * part.size()).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(pages).putInt(page);
            for (File[] e : part) {
                byte[] entry = new byte[32];
                byte[] name = e[0].getName().getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(name, 0, entry, 0, 21);
                entry[31] = (byte) (e[1] != null ? 2 : 0);
                b.put(entry);
            }
            send(s, 40998, b.array());
        }
    }

    /** 8200: kind, index, channel (u32 LE each) -> 8201 size, frames; then the data ports serve it. */
    private void startDownload(Socket s, byte[] p) throws IOException {
        List<File[]> l = entries(p.length >= 4 ? le(p, 0) : -1);
        int index = p.length >= 8 ? le(p, 4) : -1, ch = p.length >= 12 ? le(p, 8) : 0;
        File f = index >= 0 && index < l.size() ? l.get(index)[ch == 0 ? 0 : 1] : null;
        long until = System.currentTimeMillis() + 60_000;
        int frames = 0;
        synchronized (pending) {
            pending.clear();
            if (f != null) {
                File pcm = sibling(f, ".pcm");
                if (!pcm.isFile()) pcm = sibling(l.get(index)[0], ".pcm");
                frames = f.getName().toLowerCase().endsWith(".jpg") ? 0 : frames(f);
                File gps = sibling(f, ".gps"), gsd = sibling(f, ".gsd");
                boolean video = frames > 0;                     // a photo has no audio or sensor data
                pending.put(FILE_PORT, new Pending(f, until));
                pending.put(AUDIO_PORT, new Pending(pcm.isFile() && video ? pcm : new byte[0], until));
                pending.put(GPS_PORT, new Pending(gps.isFile() ? gps : video ? makeGps(f.getName(), frames) : new byte[0], until));
                pending.put(GSENSOR_PORT, new Pending(gsd.isFile() ? gsd : video ? makeGSensor(frames) : new byte[0], until));
                pending.notifyAll();
            }
        }
        ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        send(s, 8201, b.putInt(f == null ? 0 : (int) f.length()).putInt(frames).array());
    }

    /** A data connection gets what the last 8200 left for its port (waiting a little for it), then closes. */
    private void serveData(Socket s, int port) throws IOException {
        Pending what;
        synchronized (pending) {
            long end = System.currentTimeMillis() + 3000;
            while (running && !pending.containsKey(port) && System.currentTimeMillis() < end) {
                try { pending.wait(Math.max(1, end - System.currentTimeMillis())); } catch (InterruptedException e) { return; }
            }
            what = pending.remove(port);
        }
        if (what == null || what.until < System.currentTimeMillis()) return;
        OutputStream out = s.getOutputStream();
        if (what.data instanceof File f) Files.copy(f.toPath(), out); else out.write((byte[]) what.data);
        out.flush();
        if (verbose) System.out.println("port " + port + " sent " + (what.data instanceof File f ? f.getName() : "bytes"));
    }

    private static File sibling(File f, String ext) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return new File(f.getParentFile(), (dot > 0 ? n.substring(0, dot) : n) + ext);
    }

    /** Frames of an H.264 Annex-B stream: slices (NAL type 1 or 5) whose first_mb_in_slice is 0. */
    static int frames(File f) throws IOException {
        int n = 0, zeros = 0, state = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            for (int b; (b = in.read()) >= 0; ) {
                if (state == 1) state = (b & 0x1f) == 1 || (b & 0x1f) == 5 ? 2 : 0;
                else if (state == 2) { if ((b & 0x80) != 0) n++; state = 0; }
                else if (b == 1 && zeros >= 2) state = 1;
                zeros = b == 0 ? zeros + 1 : 0;
            }
        }
        return n;
    }

    private static byte[] makeGps(String name, int frames) {
        StringBuilder sb = new StringBuilder();
        LocalDateTime t = parseName(name);
        for (int i = 0; i <= frames / 30; i++, t = t.plusSeconds(1))
            sb.append(String.format("$GPRMC,%tH%<tM%<tS.00,A,0000.0000,N,00000.0000,E,0.0,0.0,%<td%<tm%<ty,,,A\r\n", t));
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] makeGSensor(int frames) {
        ByteBuffer b = ByteBuffer.allocate(6 * frames).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) b.putShort((short) 0).putShort((short) 0).putShort((short) 256); // x, y, z = 1 g
        return b.array();
    }

    private static LocalDateTime parseName(String name) {
        try { return LocalDateTime.parse(name.substring(0, 15), NAME_TIME); } catch (RuntimeException e) { return LocalDateTime.now(); }
    }

    /** 40904: a new photo named by the device clock, a copy of the folder's first photo. */
    private synchronized int takePhoto() {
        if (photoTemplate == null) return -1;
        LocalDateTime t = LocalDateTime.now().plus(Duration.ofMillis(clockOffsetMs));
        File f;
        do { f = new File(folder, NAME_TIME.format(t) + "_JA.jpg"); t = t.plusSeconds(1); } while (f.exists());
        try { Files.write(f.toPath(), photoTemplate); return 0; } catch (IOException e) { return -1; }
    }

    /** 40977: year, month, day, hour, minute, second as six u32 LE; sets the device clock. */
    private int setClock(byte[] p) {
        if (p.length < 24) return -1;
        try {
            LocalDateTime t = LocalDateTime.of(le(p, 0), le(p, 4), le(p, 8), le(p, 12), le(p, 16), le(p, 20));
            clockOffsetMs = Duration.between(LocalDateTime.now(), t).toMillis();
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * 41088 / 41009: the payload is the zero-padded password field (8 or 16 bytes); its text, up
     * to the first NUL, must be 8 or more printable ASCII characters. 41088's reset sends the
     * default password "87654321" itself.
     */
    private int setText(int offset, int len, byte[] p) {
        int n = 0;
        for (; n < Math.min(len, p.length) && p[n] != 0; n++) if (p[n] <= 0x20 || p[n] >= 0x7f) return -1;
        if (n < 8) return -1;
        synchronized (config) { putText(config, offset, len, new String(p, 0, n, StandardCharsets.US_ASCII)); }
        return 0;
    }

    // ---- config ----

    static byte[] defaults() {
        byte[] c = new byte[256];
        // 0 quality, rear mirror, impact sens., volume, mute, LCD, white bal., contrast, exposure,
        // 36 switch screen, time zone, crash alarm, parking low power, park impact, parking time,
        // 60 partition, 64 voice guide
        int[] ints = {0, 1, 2, 2, 0, 2, 0, 0, 2, 1, 0, 0, 1, 2, 1, 0, 0};
        for (int i = 0; i < ints.length; i++) putLe(c, 4 * i, ints[i]);
        putText(c, 68, 16, "STUB DASHCAM");
        putText(c, 84, 16, "SN0000000001");
        putText(c, 100, 20, "V1.0-T5S-STUB");   // "V1": VER_CHECK 1; "T5S": SDriveOn
        putText(c, 124, 16, "12345678");         // Wi-Fi password
        putLe(c, 148, 1);                        // LED on
        putLe(c, 156, 1);                        // park all-record on
        putText(c, 236, 8, "87654321");          // settings password (the app compares all 8 bytes)
        putLe(c, 244, 1);                        // app_pw_onoff 1: no password asked
        return c;                                // 120 speed unit, 140 language, 144 bitrate, 152 ADAS,
    }                                            // 160 G-sensor off, 252 CRC (never checked): 0

    // ---- bytes ----

    static int le(byte[] b, int o) {
        return b[o] & 0xff | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }
    static void putLe(byte[] b, int o, int v) { for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> 8 * i); }
    static byte[] u32(int v) { byte[] b = new byte[4]; putLe(b, 0, v); return b; }
    static void putText(byte[] b, int o, int len, String s) {
        Arrays.fill(b, o, o + len, (byte) 0);
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, o, Math.min(len, t.length));
    }
    static String text(byte[] b, int o, int len) {
        int n = 0;
        while (n < len && b[o + n] != 0) n++;
        return new String(b, o, n, StandardCharsets.US_ASCII);
    }
    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(b.length, 32); i++) sb.append(String.format("%02x", b[i]));
        return b.length > 32 ? sb + "..." : sb.toString();
    }

    private Thread spawn(String name, Runnable r) {
        Thread t = new Thread(() -> { try { r.run(); } finally { threads.remove(Thread.currentThread()); } }, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
        return t;
    }

    private static void closeQuietly(Closeable c) { try { c.close(); } catch (IOException e) { /* closing anyway */ } }

    public static void main(String[] args) throws Exception {
        DashCam cam = start(new File(args.length > 0 ? args[0] : "."));
        cam.verbose = true;
        if (args.length > 1) cam.heartbeat(Long.parseLong(args[1]));
        System.out.println("dash camera stand-in on " + ADDRESS + ":" + CMD_PORT + "-" + GSENSOR_PORT + ", folder " + cam.folder);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("stop")) cam.sendDeviceStop();
            if (line.trim().equals("quit")) { cam.stop(); return; }
        }
        Thread.currentThread().join();   // no console: run until killed
    }
}
