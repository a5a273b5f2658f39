package lampstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Wi-Fi lamp controller device, which is not here. A TCP server on 127.0.0.1
 * that reads the app's frames (C0 0A sender receiver cmd sub lenHi lenLo payload... sum), keeps
 * the state the app sets and answers the reads in the layouts the app's screens read. A frame
 * with a wrong sum gets no answer. It prints one line for each frame it gets ("<-") and sends
 * ("->").
 *
 * Run: java stubs/controller/lampstub/LampControllerStub.java [port] [temperature]
 * (port 3333 and temperature 0xFF, no sensor, when not given).
 */
public class LampControllerStub {

    /** Running-mode codes of the 0x1A/0x13 reply. */
    public static final int MANUAL = 0x16, CLOUDY = 0x17, LIGHTNING = 0x18, SUNRISE = 0x34, TIMER = 0x0F;

    /** Switch (1 on, 0 off) and running mode (the last effect saved or started). */
    public volatile int on, mode;
    public volatile String name;
    /** Manual levels A..E. */
    public volatile byte[] levels;
    /** Cloudy and lightning: [on, start h, start m, end h, end m, speed, strength, days]. */
    public volatile byte[] cloudy, lightning;
    /** Sunrise: [on, days, start h, start m, end h, end m]. */
    public volatile byte[] sunrise;
    /** Timer: [power, days, timer id, frame count, then per frame h, m, five levels, effect]. */
    public volatile byte[] timer;
    /** Temperature reading (0xFF: no sensor) and set-point as TempActivity sends it. */
    public volatile int temperature, setPoint;
    /** Device clock minus host clock, set by 0x20. */
    public volatile long clockOffsetMillis;

    /** Connections accepted so far. */
    public volatile int accepted;

    private ServerSocket server;
    private final Set<Socket> clients = new HashSet<>();

    public LampControllerStub(int temperature) {
        this.temperature = temperature;
        reset();
    }

    /** The default state, which the factory reset (0x00) restores; clock and reading stay. */
    private synchronized void reset() {
        on = 1;
        mode = MANUAL;
        name = "Lamp-01";
        levels = new byte[]{50, 50, 50, 50, 50};
        cloudy = new byte[]{0, 8, 0, 18, 0, 3, 50, 0x7F};
        lightning = new byte[]{0, 8, 0, 18, 0, 3, 50, 0x7F};
        sunrise = new byte[]{0, 0x7F, 6, 0, 18, 0};
        timer = new byte[]{0, 0x7F, 1, 4,
                0, 0, 0, 0, 0, 0, 0, 0,
                8, 0, 80, 60, 40, 20, 10, 0,
                18, 0, 80, 60, 40, 20, 10, 0,
                24, 0, 0, 0, 0, 0, 0, 0};
        setPoint = 55;
    }

    public LocalDateTime clock() {
        return LocalDateTime.now().plus(Duration.ofMillis(clockOffsetMillis));
    }

    /** Binds 127.0.0.1 (port 0: any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    synchronized (clients) {
                        clients.add(s);
                    }
                    accepted++;
                    daemon(() -> serve(s));
                }
            } catch (IOException e) {
                // The server socket was closed by stop().
            }
        });
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            clients.clear();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Bytes that do not yet make a whole frame are kept and joined with the next read. */
    private void serve(Socket s) {
        try {
            s.setTcpNoDelay(true);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buffer = new byte[1024];
            byte[] pending = new byte[0];
            int count;
            while ((count = in.read(buffer)) != -1) {
                byte[] data = Arrays.copyOf(pending, pending.length + count);
                System.arraycopy(buffer, 0, data, pending.length, count);
                int start = 0;
                while (true) {
                    while (start < data.length && data[start] != (byte) 0xC0) {
                        start++;
                    }
                    if (data.length - start < 8) {
                        break;
                    }
                    int length = 8 + ((data[start + 6] & 0xFF) << 8 | (data[start + 7] & 0xFF)) + 1;
                    if (data.length - start < length) {
                        break;
                    }
                    frame(Arrays.copyOfRange(data, start, start + length), out);
                    start += length;
                }
                pending = Arrays.copyOfRange(data, start, data.length);
            }
        } catch (IOException e) {
            // The connection ended.
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void frame(byte[] f, OutputStream out) throws IOException {
        if (sum(f, f.length - 1) != f[f.length - 1]) {
            System.out.println("<- " + hex(f) + "  (bad sum, no answer)");
            return;
        }
        System.out.println("<- " + hex(f));
        byte[] payload = handle(f[4] & 0xFF, f[5] & 0xFF, Arrays.copyOfRange(f, 8, f.length - 1));
        if (payload == null) {
            return;
        }
        byte[] r = new byte[payload.length + 9];
        r[0] = (byte) 0xC0;
        r[1] = 0x0A;
        r[2] = 0x01;
        r[3] = 0x11;
        r[4] = f[4];
        r[5] = f[5];
        r[6] = (byte) (payload.length >> 8);
        r[7] = (byte) payload.length;
        System.arraycopy(payload, 0, r, 8, payload.length);
        r[r.length - 1] = sum(r, r.length - 1);
        System.out.println("-> " + hex(r));
        out.write(r);
        out.flush();
    }

    /** Applies a request to the state; returns the reply payload, or null for no reply. */
    private synchronized byte[] handle(int cmd, int sub, byte[] p) {
        switch (cmd) {
            case 0x1A:
                return read(sub);
            case 0x14:
                on = p[0];
                return null;
            case 0x16:
                levels = p.clone();
                mode = MANUAL;
                return null;
            case 0x17:
            case 0x18:
                // Saved as [on, days, speed, strength, start h, start m, end h, end m].
                byte[] effect = {p[0], p[4], p[5], p[6], p[7], p[2], p[3], p[1]};
                if (cmd == 0x17) {
                    cloudy = effect;
                } else {
                    lightning = effect;
                }
                mode = cmd;
                return new byte[0];
            case 0x34:
                sunrise = p.clone();
                mode = SUNRISE;
                return new byte[0];
            case 0x0F:
                timer = p.clone();
                mode = TIMER;
                return new byte[0];
            case 0x13:
                if (sub == 0x32) {
                    cloudy = withOn(cloudy, p[0]);
                } else if (sub == 0x31) {
                    lightning = withOn(lightning, p[0]);
                } else if (sub == 0x33) {
                    sunrise = withOn(sunrise, p[0]);
                } else if (sub == 0x1C) {
                    timer = withOn(timer, p[0]);
                }
                return null;
            case 0x20:
                LocalDateTime set = LocalDateTime.of((p[0] & 0xFF) << 8 | (p[1] & 0xFF), p[2], p[3], p[4], p[5], p[6]);
                clockOffsetMillis = Duration.between(LocalDateTime.now(), set).toMillis();
                return null;
            case 0x22:
                setPoint = p[0] & 0xFF;
                return null;
            case 0x23:
                name = new String(p, StandardCharsets.UTF_8);
                return new byte[0];
            case 0x00:
                reset();
                return new byte[0];
            default:
                // Previews and live levels (0x19, 0x33, 0x25-0x29, 0x3C) change nothing stored.
                return null;
        }
    }

    private byte[] read(int sub) {
        switch (sub) {
            case 0x13:
                return new byte[]{(byte) on, (byte) mode};
            case 0x1F:
                LocalDateTime c = clock();
                return new byte[]{(byte) (c.getYear() >> 8), (byte) c.getYear(), (byte) c.getMonthValue(),
                        (byte) c.getDayOfMonth(), (byte) c.getHour(), (byte) c.getMinute(), (byte) c.getSecond()};
            case 0x3B:
                return name.getBytes(StandardCharsets.UTF_8);
            case 0x16:
                return levels;
            case 0x39:
                return cloudy;
            case 0x38:
                return lightning;
            case 0x3A:
                return sunrise;
            case 0x12:
                return timer;
            case 0x21:
                return new byte[]{(byte) temperature, (byte) setPoint};
            default:
                return null;
        }
    }

    private static byte[] withOn(byte[] settings, byte value) {
        byte[] copy = settings.clone();
        copy[0] = value;
        return copy;
    }

    private static byte sum(byte[] data, int length) {
        byte num = 0;
        for (int i = 0; i < length; i++) {
            num += data[i];
        }
        return num;
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.decode(args[0]) : 3333;
        int temperature = args.length > 1 ? Integer.decode(args[1]) : 0xFF;
        LampControllerStub stub = new LampControllerStub(temperature);
        System.out.println("Lamp controller stand-in on 127.0.0.1:" + stub.start(port));
        Thread.currentThread().join();
    }
}
