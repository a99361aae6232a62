/*
 * Stand-in for the hub of networked room thermostats and timers, which is a device we do not
 * have. It holds a few stats, answers the app's frames on 127.0.0.1 (connection type 1, port 8082)
 * the way the app reads them, applies each write to the stat it names and prints every frame it
 * gets, decoded, one line each. It also serves the history chart address over HTTP as a PNG.
 *
 * Run: java stubs/hub/StandInHub.java [hubPort] [chartPort]
 */
package hub;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class StandInHub implements AutoCloseable {

    /** One room thermostat or timer and its data block (DCB) as the app reads it. */
    public static class Stat {
        public final int id;
        public final String name;
        public final int kind;
        public final int programMode;
        public final byte[] dcb;
        public int writeCount;
        final int heat52, heat7, water;
        final boolean timer;

        public Stat(int id, String name, int kind, int programMode) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.programMode = programMode;
            timer = kind == 5;
            if (timer) {
                heat52 = heat7 = -1;
                water = programMode == 1 ? 58 : 26;
            } else {
                int program = kind == 4 ? (programMode == 1 ? 76 : 44) : 41;
                heat52 = program + 7;
                heat7 = program + 31;
                water = kind != 4 ? -1 : (programMode == 1 ? 191 : 75);
            }
            int days = programMode == 1 ? 7 : 2;
            int length = timer ? water + 16 * days
                    : water > 0 ? water + 16 * days : (programMode == 1 ? heat7 + 84 : heat7);
            dcb = new byte[length];
            dcb[0] = (byte) (length >> 8);
            dcb[1] = (byte) length;
            dcb[4] = (byte) kind;
            if (timer) {
                dcb[6] = (byte) programMode;
            } else {
                dcb[6] = 1;
                dcb[7] = 1;
                dcb[16] = (byte) programMode;
                dcb[17] = 12;
                dcb[19] = 28;
                dcb[21] = 1;
                Arrays.fill(dcb, 33, 37, (byte) 0xFF);
                for (int day = 0; day < days; day++) {
                    int at = (programMode == 1 ? heat7 : heat52) + day * 12;
                    byte[] slots = {7, 0, 21, 9, 0, 16, 17, 0, 21, 22, 30, 16};
                    System.arraycopy(slots, 0, dcb, at, 12);
                }
            }
            if (water > 0) {
                for (int day = 0; day < days; day++) {
                    byte[] slots = {6, 30, 8, 0, 17, 0, 19, 0, 24, 0, 24, 0, 24, 0, 24, 0};
                    System.arraycopy(slots, 0, dcb, water + day * 16, 16);
                }
            }
        }

        public int setTemp() {
            return timer ? 0 : dcb[18];
        }

        public void setAirTemp(int tenths) {
            if (!timer) {
                dcb[37] = (byte) (tenths >> 8);
                dcb[38] = (byte) tenths;
            }
        }

        public int airTemp() {
            return timer ? 0 : (short) (((dcb[37] & 0xFF) << 8) | (dcb[38] & 0xFF));
        }

        public int keyLock() {
            return dcb[timer ? 9 : 22];
        }

        public int runMode() {
            return dcb[timer ? 6 : 23];
        }

        public int away() {
            return dcb[timer ? 7 : 24];
        }

        public boolean onHoliday() {
            return dcb[timer ? 15 : 30] != 0;
        }

        /** Hot water on for a heating + hot water stat, output on for a timer. */
        public boolean hotWater() {
            return timer ? dcb[18] == 1 : kind == 4 && dcb[43] != 0;
        }

        public int boostMinutes() {
            return kind == 4 ? ((dcb[41] & 0xFF) << 8) | (dcb[42] & 0xFF) : 0;
        }

        public int holdMinutes() {
            return timer ? 0 : ((dcb[31] & 0xFF) << 8) | (dcb[32] & 0xFF);
        }

        public int countdownMinutes() {
            return timer ? ((dcb[16] & 0xFF) << 8) | (dcb[17] & 0xFF) : 0;
        }

        /** A day's block of the heating program (12 bytes) or of the hot water program (16). */
        public byte[] program(boolean hotWater, int day) {
            int at = hotWater ? water + day * 16 : (programMode == 1 ? heat7 : heat52) + day * 12;
            return Arrays.copyOfRange(dcb, at, at + (hotWater ? 16 : 12));
        }

        /** The record of this stat in the stat list. */
        byte[] record() {
            byte[] r = new byte[22];
            r[0] = (byte) id;
            for (int a = 0; a < 15; a++) {
                r[1 + a] = (byte) (a < name.length() ? name.charAt(a) : ' ');
            }
            r[17] = (byte) ((programMode << 4) | kind);
            r[18] = (byte) airTemp();
            r[19] = (byte) (airTemp() >> 8);
            r[20] = (byte) setTemp();
            int flags = keyLock() != 0 ? 1 : 0;
            if (!timer && airTemp() < setTemp() * 10) {
                flags |= 2;
            }
            if (!timer && kind != 4 && runMode() == 1) {
                flags |= 4;
            }
            if (hotWater()) {
                flags |= 8;
            }
            if (!timer && dcb[5] != 0) {
                flags |= 16;
            }
            if (kind == 4 && runMode() == 1) {
                flags |= 32;
            }
            if (onHoliday()) {
                flags |= 64;
            }
            if (away() != 0) {
                flags |= 128;
            }
            r[21] = (byte) flags;
            return r;
        }

        /** Applies a write to the DCB field the app reads back; returns the field's name. */
        String write(int location, byte[] data) {
            writeCount++;
            if (location == 24) {
                int holiday = timer ? 10 : 25;
                Arrays.fill(dcb, holiday, holiday + 6, (byte) 0);
                if (data.length == 5 && data[0] != 0) {
                    System.arraycopy(data, 0, dcb, holiday, 5);
                    dcb[holiday + 5] = 1;
                    return "holiday until 20" + data[0] + "-" + data[1] + "-" + data[2];
                }
                return "holiday cancelled";
            }
            int value = data[0] & 0xFF;
            if (timer) {
                switch (location) {
                    case 21: dcb[18] = data[0]; return "on/off " + value;
                    case 22: dcb[9] = data[0]; return "key lock " + value;
                    case 23: dcb[6] = data[0]; return "run mode " + value;
                    case 31: dcb[7] = data[0]; return "away " + value;
                    case 42: dcb[18] = (byte) (value == 1 ? 1 : 0); return "timer " + value;
                    case 26: return bigEndian(16, data, "countdown minutes ");
                    default: break;
                }
            } else {
                switch (location) {
                    case 17: dcb[17] = data[0]; return "frost temp " + value;
                    case 18: dcb[18] = data[0]; return "set temp " + value;
                    case 19: dcb[19] = data[0]; return "floor max " + value;
                    case 21: dcb[21] = data[0]; return "on/off " + value;
                    case 22: dcb[22] = data[0]; return "key lock " + value;
                    case 23: dcb[23] = data[0]; return "run mode " + value;
                    case 31: dcb[24] = data[0]; return "away " + value;
                    case 32: return bigEndian(31, data, "hold minutes ");
                    case 42:
                        // 1 turns the hot water on, more is a boost of that many minutes.
                        dcb[43] = (byte) (value != 0 ? 1 : 0);
                        dcb[41] = 0;
                        dcb[42] = (byte) (value > 1 ? value : 0);
                        return "hot water boost " + value;
                    default: break;
                }
                int day = programMode == 1 ? location - 103 : location - 47;
                int at = programMode == 1 ? heat7 : heat52;
                if (day >= 0 && day + data.length <= (programMode == 1 ? 84 : 24)) {
                    System.arraycopy(data, 0, dcb, at + day, data.length);
                    return "heating program +" + day + " " + Arrays.toString(data);
                }
            }
            int offset = programMode == 1 ? location - 187 : location - 71;
            if (water > 0 && offset >= 0 && offset + data.length <= dcb.length - water) {
                System.arraycopy(data, 0, dcb, water + offset, data.length);
                return "hot water program +" + offset + " " + Arrays.toString(data);
            }
            writeCount--;
            return "unknown location " + location + " " + Arrays.toString(data);
        }

        /** A 16-bit value written low byte first, kept high byte first at index at. */
        private String bigEndian(int at, byte[] data, String label) {
            dcb[at] = data.length > 1 ? data[1] : 0;
            dcb[at + 1] = data[0];
            return label + (((dcb[at] & 0xFF) << 8) | (dcb[at + 1] & 0xFF));
        }
    }

    public final Map<Integer, Stat> stats = new LinkedHashMap<>();
    /** Every decoded line printed, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The readings of the last chart that was asked for. */
    public volatile String lastChartData;
    /**
     * The chart reply's type: by default one the JVM has no content handler for, so that
     * URL.getContent() gives a stream; image/png is what a real chart server would send.
     */
    public volatile String chartType;
    public int globalAway;
    Duration clockOffset = Duration.ZERO;

    /** How far the hub's clock was set from this machine's. */
    public Duration clockOffset() {
        return clockOffset;
    }

    private final ServerSocket server;
    private HttpServer charts;
    private final List<Socket> clients = new ArrayList<>();

    public StandInHub(int port, int chartPort) throws IOException {
        reset();
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        start(chartPort);
    }

    /** Puts the stats back as they were at the start and clears the log. */
    public synchronized void reset() {
        log.clear();
        stats.clear();
        add(new Stat(1, "Living Room", 2, 0), 215, 21);
        add(new Stat(2, "Bedroom", 3, 0), 188, 19);
        add(new Stat(3, "Kitchen", 4, 0), 201, 20);
        add(new Stat(4, "Study", 4, 1), 176, 18);
        add(new Stat(5, "Water Timer", 5, 0), 0, 0);
        Stat towelRail = new Stat(6, "Towel Rail", 5, 2);
        towelRail.dcb[17] = 90;
        stats.put(6, towelRail);
        globalAway = 0;
        clockOffset = Duration.ZERO;
        chartType = "application/octet-stream";
    }

    private void start(int chartPort) throws IOException {
        Thread accept = new Thread(this::accept, "hub");
        accept.setDaemon(true);
        accept.start();

        charts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), chartPort), 0);
        charts.createContext("/chart", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            lastChartData = query == null ? "" : query.replaceFirst("^data=", "");
            print("chart " + lastChartData);
            byte[] png = chart(lastChartData);
            exchange.getResponseHeaders().set("Content-Type", chartType);
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        charts.start();
    }

    private void add(Stat stat, int airTenths, int setTemp) {
        stat.setAirTemp(airTenths);
        stat.dcb[18] = (byte) setTemp;
        stats.put(stat.id, stat);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        int chartPort = args.length > 1 ? Integer.parseInt(args[1]) : 8084;
        new StandInHub(port, chartPort);
        System.out.println("stand-in hub on 127.0.0.1:" + port + ", charts on :" + chartPort);
        Thread.currentThread().join();
    }

    synchronized void print(String line) {
        log.add(line);
        System.out.println("hub: " + line);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (clients) {
                    clients.add(socket);
                }
                Thread client = new Thread(() -> serve(socket), "hub-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                int at = 0;
                // Frames that arrive together are split by the length in their second byte.
                while (at < n) {
                    int length = Math.max(n - at > 1 ? buffer[at + 1] & 0xFF : 0, 1);
                    byte[] frame = Arrays.copyOfRange(buffer, at, Math.min(n, at + length));
                    at += frame.length;
                    out.write(answer(frame));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // The app dropped the connection.
        }
    }

    /** Decodes one frame, applies it and returns the reply, sent in one write. */
    synchronized byte[] answer(byte[] frame) {
        int command = frame[0] & 0xFF;
        if (frame.length < 7) {
            print("short frame " + hex(frame));
            return status();
        }
        int crc = crc(frame, frame.length - 2);
        if ((frame[frame.length - 2] & 0xFF) != (crc & 0xFF) || (frame[frame.length - 1] & 0xFF) != crc >> 8) {
            print("bad CRC " + hex(frame));
            return status();
        }
        int pin = (frame[3] & 0xFF) | (frame[4] & 0xFF) << 8;
        if (command == 0x95) {
            int id = frame[5] & 0xFF;
            if (id == 0) {
                print("pin " + pin + " stat list");
                return statList();
            }
            print("pin " + pin + " history of stat " + id);
            return history(id);
        }
        if (command == 0x98) {
            int id = frame[5] & 0xFF;
            Stat stat = stats.get(id);
            if (stat == null) {
                print("pin " + pin + " hub status");
                return status();
            }
            print("pin " + pin + " DCB of stat " + id + " (" + stat.name + ")");
            return dcb(stat);
        }
        if (command == 0xA8) {
            int count = frame[5] & 0xFF;
            int at = 6;
            if (count > 1) {
                print("pin " + pin + " write of " + count + " items");
            }
            Stat single = null;
            for (int item = 0; item < count && at + 4 <= frame.length - 2; item++) {
                int id = frame[at] & 0xFF;
                int location = (frame[at + 1] & 0xFF) | (frame[at + 2] & 0xFF) << 8;
                int length = frame[at + 3] & 0xFF;
                byte[] data = Arrays.copyOfRange(frame, at + 4, at + 4 + length);
                at += 4 + length;
                print("pin " + pin + " write " + write(id, location, data));
                single = count == 1 ? stats.get(id) : null;
            }
            return single != null ? dcb(single) : status();
        }
        print("unknown frame " + hex(frame));
        return status();
    }

    private String write(int id, int location, byte[] data) {
        if (id == 0 && location == 5) {
            globalAway = data[0];
            for (Stat stat : stats.values()) {
                stat.dcb[stat.timer ? 7 : 24] = data[0];
            }
            return "hub global away " + globalAway;
        }
        if (id == 0 && location == 8 && data.length >= 6) {
            LocalDateTime set = LocalDateTime.of(2000 + data[0], data[1], data[2], data[4], data[5]);
            clockOffset = Duration.between(LocalDateTime.now(), set);
            return "hub clock " + set;
        }
        Stat stat = stats.get(id);
        if (stat == null) {
            return "to unknown stat " + id + " at " + location;
        }
        return "stat " + id + " (" + stat.name + ") " + stat.write(location, data);
    }

    private byte[] statList() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(stats.size());
        for (Stat stat : stats.values()) {
            out.writeBytes(stat.record());
        }
        return reply(0, out.toByteArray());
    }

    private byte[] status() {
        LocalDateTime now = LocalDateTime.now().plus(clockOffset);
        byte[] body = new byte[17];
        body[0] = 0;
        body[7] = (byte) globalAway;
        body[10] = (byte) (now.getYear() - 2000);
        body[11] = (byte) now.getMonthValue();
        body[12] = (byte) now.getDayOfMonth();
        body[13] = (byte) now.getDayOfWeek().getValue();
        body[14] = (byte) now.getHour();
        body[15] = (byte) now.getMinute();
        body[16] = (byte) now.getSecond();
        return reply(0, body);
    }

    private byte[] dcb(Stat stat) {
        byte[] body = new byte[2 + stat.dcb.length];
        body[0] = (byte) stat.id;
        System.arraycopy(stat.dcb, 0, body, 2, stat.dcb.length);
        return reply(stat.writeCount, body);
    }

    /** Seven days of 96 quarter-hour readings, Monday first, in whole degrees. */
    private byte[] history(int id) {
        byte[] body = new byte[1 + 7 * 96];
        body[0] = (byte) id;
        for (int day = 0; day < 7; day++) {
            System.arraycopy(history(id, day), 0, body, 1 + day * 96, 96);
        }
        return reply(0, body);
    }

    /** The readings of one stat on one day (0 is Monday): warmer from 7:00 to 22:00. */
    public static byte[] history(int id, int day) {
        byte[] readings = new byte[96];
        for (int slot = 0; slot < 96; slot++) {
            readings[slot] = (byte) (14 + id + day + (slot >= 28 && slot < 88 ? 5 : 0) + slot % 3);
        }
        return readings;
    }

    /** Header (0x94, length low and high, byte 3), the body from byte 4, then the CRC. */
    private static byte[] reply(int third, byte[] body) {
        byte[] reply = new byte[4 + body.length + 2];
        reply[0] = (byte) 0x94;
        reply[1] = (byte) reply.length;
        reply[2] = (byte) (reply.length >> 8);
        reply[3] = (byte) third;
        System.arraycopy(body, 0, reply, 4, body.length);
        int crc = crc(reply, reply.length - 2);
        reply[reply.length - 2] = (byte) crc;
        reply[reply.length - 1] = (byte) (crc >> 8);
        return reply;
    }

    /** CRC-16 with polynomial 0x1021 from 0xFFFF over the first length bytes, bit by bit. */
    static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int a = 0; a < length; a++) {
            crc ^= (data[a] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /** A plain line chart of the comma-separated readings. */
    static byte[] chart(String data) throws IOException {
        String[] values = data.isEmpty() ? new String[0] : data.split(",");
        BufferedImage image = new BufferedImage(384, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 384, 160);
        g.setColor(new Color(0xC0392B));
        for (int a = 1; a < values.length; a++) {
            int y0 = 150 - 4 * Integer.parseInt(values[a - 1].trim());
            int y1 = 150 - 4 * Integer.parseInt(values[a].trim());
            g.drawLine((a - 1) * 4, y0, a * 4, y1);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String hex(byte[] frame) {
        StringBuilder builder = new StringBuilder();
        for (byte b : frame) {
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }

    @Override
    public void close() throws IOException {
        server.close();
        charts.stop(0);
        synchronized (clients) {
            for (Socket socket : clients) {
                socket.close();
            }
        }
    }
}
