// Stand-in for the HART field device behind the modem (a pressure transmitter), since no real
// device can be had here. It is a HART slave that answers request frames from its own state.
// Plain java.io only (no Android, no Robolectric), so it can sit behind any byte streams:
// Robolectric's Bluetooth socket pipes, the USB connection shadow, or a test's own buffers.
package hartdevice;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class HartFieldDevice {

    /** One device variable served by Cmd 9. */
    public static final class Variable {
        public final int classification, units, status;
        public final float value;

        public Variable(int classification, int units, float value, int status) {
            this.classification = classification;
            this.units = units;
            this.value = value;
            this.status = status;
        }
    }

    // Identity (Cmd 0). The long-frame address is (0x80 | mfr & 0x3F), deviceType, deviceId.
    public volatile int pollingAddress = 0;
    public volatile int manufacturerId = 153;          // Metran
    public volatile int deviceType = 0x64;
    public volatile int deviceId = 0x123456;           // 24 bits
    public volatile int requestPreambles = 5, universalRevision = 7;
    public volatile int deviceRevision = 1, softwareRevision = 1, hardwareRevision = 1, flags = 0;
    /** false: the 12-byte Cmd 0 answer; true: the 22-byte HART 7 one (manufacturer also in bytes 17-18). */
    public volatile boolean extendedCmd0 = false;

    // Tag, descriptor, date (Cmd 13/18), message (Cmd 12/17), long tag (Cmd 20/22; null = HART 5, no long tag).
    public volatile String tag = "PT-101", descriptor = "PRESSURE XMTR";
    public volatile int day = 15, month = 3, year = 2024;
    public volatile String message = "", longTag = "PT-101 INLET PRESSURE";

    // Dynamic variables (Cmd 1/3) with HART unit codes (7 bar, 32 degC, 250 not used).
    public volatile float pv = 2.5f, sv = 23.4f, tv = 24.1f, qv = 0f;
    public volatile int pvUnits = 7, svUnits = 32, tvUnits = 32, qvUnits = 250;
    /** How many of PV, SV, TV, QV Cmd 3 reports (1..4). */
    public volatile int dynamicVariableCount = 4;
    public volatile float loopCurrent = 12f, percentRange = 50f;      // mA, % of range

    // Range (Cmd 15).
    public volatile int alarmSelection = 0, transferFunction = 0, rangeUnits = 7, writeProtect = 0;
    public volatile float upperRange = 5f, lowerRange = 0f, damping = 0.5f;

    // Device variables (Cmd 9): code -> variable; the map is synchronized.
    public final Map<Integer, Variable> deviceVariables = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile boolean cmd9Supported = true;
    public volatile int extendedStatus = 0;

    // Fixed current mode (Cmd 40): while on, Cmd 2/3 report fixedCurrent and status bit 0x08 is set.
    public volatile boolean fixedCurrentMode = false;
    public volatile float fixedCurrent = 0f;

    // Status: the device status byte of every answer, plus 0x08 (loop current fixed) and
    // 0x40 (configuration changed, set by writes) when those apply. Cmd 48 answers additionalStatus.
    public volatile int deviceStatus = 0;
    public volatile boolean configChanged = false;
    public volatile byte[] additionalStatus = new byte[6];

    // Behaviour.
    public volatile int responsePreambles = 5;
    public volatile int responseDelayMs = 0;           // serve() waits this long before answering
    public volatile boolean online = true;             // false: hears nothing, answers nothing

    /** Command numbers of every well-formed request seen (addressed to this device or not). */
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
    /** Those requests, each from its start delimiter to its checksum. */
    public final List<byte[]> requests = Collections.synchronizedList(new ArrayList<>());

    private static final long IDLE_MS = 10_000;
    private byte[] rx = new byte[0];                   // bytes not yet consumed
    private int preambleRun;                           // 0xFF bytes seen just before rx[0]
    private volatile boolean stopped;
    private final List<Thread> servers = Collections.synchronizedList(new ArrayList<>());

    public HartFieldDevice() {
        setDeviceVariable(0, 65, 7, 2.5f, 0xC0);       // pressure, bar, good
        setDeviceVariable(1, 64, 32, 23.4f, 0xC0);     // sensor temperature, degC, good
    }

    /** Adds or replaces the Cmd 9 variable with this code. */
    public void setDeviceVariable(int code, int classification, int units, float value, int status) {
        deviceVariables.put(code, new Variable(classification, units, value, status));
    }

    /** The 5-byte long-frame address this device answers at. */
    public byte[] uniqueAddress() {
        int id = deviceId;
        return new byte[] {(byte) (0x80 | (manufacturerId & 0x3F)), (byte) deviceType,
                (byte) (id >> 16), (byte) (id >> 8), (byte) id};
    }

    /** Takes incoming bytes; returns the answers to every complete request frame in them (maybe empty). */
    public synchronized byte[] handle(byte[] chunk) {
        if (!online) return new byte[0];
        byte[] b = Arrays.copyOf(rx, rx.length + chunk.length);
        System.arraycopy(chunk, 0, b, rx.length, chunk.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < b.length) {
            int d = b[pos] & 0xFF;
            if (d == 0xFF) { preambleRun++; pos++; continue; }
            // A master's STX (0x02 short, 0x82 long) counts only after at least 2 preambles.
            if ((d != 0x02 && d != 0x82) || preambleRun < 2) { preambleRun = 0; pos++; continue; }
            int addrLen = d == 0x82 ? 5 : 1;
            int countAt = pos + addrLen + 2;
            if (countAt >= b.length) break;                      // wait for the rest
            int checkAt = countAt + 1 + (b[countAt] & 0xFF);
            if (checkAt >= b.length) break;
            int sum = 0;
            for (int i = pos; i < checkAt; i++) sum ^= b[i];
            preambleRun = 0;
            if ((sum & 0xFF) != (b[checkAt] & 0xFF)) { pos++; continue; }   // bad checksum: no answer
            byte[] addr = Arrays.copyOfRange(b, pos + 1, pos + 1 + addrLen);
            int cmd = b[pos + 1 + addrLen] & 0xFF;
            byte[] data = Arrays.copyOfRange(b, countAt + 1, checkAt);
            commands.add(cmd);
            requests.add(Arrays.copyOfRange(b, pos, checkAt + 1));
            if (addressedToMe(addr)) out.writeBytes(answer(d == 0x82, addr, cmd, data));
            pos = checkAt + 1;
        }
        rx = Arrays.copyOfRange(b, pos, b.length);
        return out.toByteArray();
    }

    /** Answers requests read from in by writing to out, on a daemon thread, until in ends or stop(). */
    public Thread serve(InputStream in, OutputStream out) {
        return start(in, bytes -> { out.write(bytes); out.flush(); });
    }

    /** Same, handing each answer to sink (e.g. Robolectric's ShadowUsbDeviceConnection::writeIncomingData). */
    public Thread serve(InputStream in, Consumer<byte[]> sink) {
        return start(in, sink::accept);
    }

    /** Ends every serve() thread. */
    public void stop() {
        stopped = true;
        synchronized (servers) {
            for (Thread t : servers) t.interrupt();
        }
    }

    private interface Sink {
        void write(byte[] bytes) throws IOException;
    }

    private Thread start(InputStream in, Sink sink) {
        stopped = false;
        Thread t = new Thread(() -> run(in, sink), "hart-field-device");
        t.setDaemon(true);
        servers.add(t);
        t.start();
        return t;
    }

    private void run(InputStream in, Sink sink) {
        byte[] buf = new byte[512];
        long lastData = System.currentTimeMillis();
        try {
            while (!stopped) {
                int n = 0;
                try {
                    // Poll while requests keep coming (a java.io pipe blocked in read() looks for
                    // new bytes only once a second); after IDLE_MS of silence, block, which also
                    // sees the stream end.
                    if (in.available() > 0 || System.currentTimeMillis() - lastData > IDLE_MS) n = in.read(buf);
                } catch (IOException e) {
                    if (!transientPipeError(e)) return;
                }
                if (n < 0) return;
                if (n == 0) { Thread.sleep(3); continue; }
                lastData = System.currentTimeMillis();
                byte[] reply = handle(Arrays.copyOf(buf, n));
                if (reply.length > 0 && responseDelayMs > 0) Thread.sleep(responseDelayMs);
                for (int attempt = 0; reply.length > 0; attempt++) {
                    try {
                        sink.write(reply);
                        break;
                    } catch (IOException e) {
                        if (!transientPipeError(e)) return;
                        if (attempt >= 100) break;                    // nobody reads: drop this answer
                        Thread.sleep(20);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stop()
        } finally {
            servers.remove(Thread.currentThread());
        }
    }

    // java.io pipes (as Robolectric's socket and USB shadows use) fail while the thread last on
    // the other end has died, and work again once another thread uses that end.
    private boolean transientPipeError(IOException e) {
        String m = e.getMessage();
        return !stopped && !(e instanceof InterruptedIOException) && m != null
                && (m.contains("end dead") || m.contains("Pipe broken"));
    }

    private boolean addressedToMe(byte[] addr) {
        if (addr.length == 1) return (addr[0] & 0x3F) == pollingAddress;   // bit 7 master, bit 6 burst
        byte[] me = uniqueAddress();
        if ((addr[0] & 0x3F) != (me[0] & 0x3F)) return false;
        for (int i = 1; i < 5; i++) if (addr[i] != me[i]) return false;
        return true;
    }

    // Builds the response frame: preambles, ACK delimiter, the request's address, command,
    // byte count (2 + payload), response code, device status, payload, XOR checksum.
    private byte[] answer(boolean longFrame, byte[] addr, int cmd, byte[] data) {
        int code = 0;
        byte[] payload;
        try {
            payload = execute(cmd, data);
        } catch (Reject r) {
            code = r.code;
            payload = new byte[0];
        }
        // A real device also sets 0x10 (more status available) when Cmd 48 has something to
        // report; here that bit comes only from deviceStatus, whatever additionalStatus holds.
        int status = deviceStatus | (fixedCurrentMode ? 0x08 : 0) | (configChanged ? 0x40 : 0);
        int pre = responsePreambles;
        ByteBuffer f = ByteBuffer.allocate(pre + addr.length + 6 + payload.length);
        for (int i = 0; i < pre; i++) f.put((byte) 0xFF);
        f.put((byte) (longFrame ? 0x86 : 0x06)).put(addr).put((byte) cmd).put((byte) (2 + payload.length))
                .put((byte) code).put((byte) status).put(payload);
        int sum = 0;
        for (int i = pre; i < f.position(); i++) sum ^= f.get(i);
        return f.put((byte) sum).array();
    }

    // The payload of a successful answer; a Reject carries the response code of a failed one.
    private byte[] execute(int cmd, byte[] d) throws Reject {
        ByteBuffer p = ByteBuffer.allocate(128);                  // big-endian
        switch (cmd) {
            case 0: {
                int id = deviceId;
                p.put((byte) 254).put((byte) manufacturerId).put((byte) deviceType)
                        .put((byte) requestPreambles).put((byte) universalRevision)
                        .put((byte) deviceRevision).put((byte) softwareRevision)
                        .put((byte) (hardwareRevision << 3)).put((byte) flags)
                        .put((byte) (id >> 16)).put((byte) (id >> 8)).put((byte) id);
                // The configuration change counter is always 0 here. A real HART 7 device counts
                // each change, such as the Cmd 17, 18 or 22 writes.
                if (extendedCmd0) {
                    // min response preambles, max device variables, config counter, extended
                    // status, manufacturer, private label distributor, device profile
                    p.put((byte) responsePreambles).put((byte) deviceVariables.size()).putShort((short) 0)
                            .put((byte) extendedStatus).putShort((short) manufacturerId)
                            .putShort((short) manufacturerId).put((byte) 1);
                }
                break;
            }
            case 1: p.put((byte) pvUnits).putFloat(pv); break;
            case 2: p.putFloat(current()).putFloat(percentRange); break;
            case 3: {
                p.putFloat(current());
                float[] values = {pv, sv, tv, qv};
                int[] units = {pvUnits, svUnits, tvUnits, qvUnits};
                int count = Math.max(1, Math.min(4, dynamicVariableCount));
                for (int i = 0; i < count; i++) p.put((byte) units[i]).putFloat(values[i]);
                break;
            }
            case 9: {
                if (!cmd9Supported) throw new Reject(64);
                if (d.length < 1) throw new Reject(5);
                p.put((byte) extendedStatus);
                int found = 0;
                for (int i = 0; i < Math.min(8, d.length); i++) {
                    int code = d[i] & 0xFF;
                    Variable v = code == 0xFA ? null : deviceVariables.get(code);   // 0xFA: unused slot
                    if (v == null) continue;
                    p.put((byte) code).put((byte) v.classification).put((byte) v.units)
                            .putFloat(v.value).put((byte) v.status);
                    found++;
                }
                if (found == 0) throw new Reject(2);                  // invalid selection
                // time stamp: 1/32 ms since midnight
                p.putInt((int) ((System.currentTimeMillis() % 86_400_000L) * 32));
                break;
            }
            case 12: p.put(pack(message, 24)); break;
            case 13:
                p.put(pack(tag, 6)).put(pack(descriptor, 12))
                        .put((byte) day).put((byte) month).put((byte) (year - 1900));
                break;
            case 15:
                p.put((byte) alarmSelection).put((byte) transferFunction).put((byte) rangeUnits)
                        .putFloat(upperRange).putFloat(lowerRange).putFloat(damping)
                        .put((byte) writeProtect).put((byte) 250).put((byte) 0);
                break;
            case 17:                                                  // echo what was written
                if (d.length < 24) throw new Reject(5);               // too few data bytes
                message = unpack(d, 0, 24);
                configChanged = true;
                p.put(d, 0, 24);
                break;
            case 18:
                if (d.length < 21) throw new Reject(5);
                tag = unpack(d, 0, 6);
                descriptor = unpack(d, 6, 12);
                day = d[18] & 0xFF; month = d[19] & 0xFF; year = 1900 + (d[20] & 0xFF);
                configChanged = true;
                p.put(d, 0, 21);
                break;
            case 20: {
                String lt = longTag;
                if (lt == null) throw new Reject(64);
                p.put(String.format("%-32.32s", lt).getBytes(ISO_8859_1));   // space-padded
                break;
            }
            case 22:
                if (longTag == null) throw new Reject(64);
                if (d.length < 32) throw new Reject(5);
                longTag = new String(d, 0, 32, ISO_8859_1).replaceAll("[ \\x00]+$", "");
                configChanged = true;
                p.put(d, 0, 32);
                break;
            case 40: {
                // 4 data bytes: the float level (0 leaves fixed mode); 5 bytes: a mode byte
                // (1 fixed, 0 leave) before the float, as the app's HartFrame.cmd40* build it.
                if (d.length < 4) throw new Reject(5);
                boolean five = d.length >= 5;
                float ma = ByteBuffer.wrap(d, five ? 1 : 0, 4).getFloat();
                boolean fix = five ? d[0] != 0 : ma != 0f;
                if (fix && ma > 24f) throw new Reject(3);             // passed parameter too large
                if (fix && ma < 3.5f) throw new Reject(4);            // passed parameter too small
                fixedCurrentMode = fix;
                fixedCurrent = fix ? ma : 0f;
                p.putFloat(fixedCurrent);
                break;
            }
            case 48: {
                byte[] s = additionalStatus;
                if (s == null) throw new Reject(64);
                p.put(s, 0, Math.min(s.length, 25));
                break;
            }
            default:
                // Every other command gets 64, including universal ones a real HART device must
                // answer, such as 6 and 38. So no command ever clears configChanged here.
                throw new Reject(64);                                 // command not implemented
        }
        return Arrays.copyOf(p.array(), p.position());
    }

    private float current() { return fixedCurrentMode ? fixedCurrent : loopCurrent; }

    // Packed ASCII: 4 six-bit characters in 3 bytes, text upper-cased and space-padded.
    private byte[] pack(String text, int size) {
        String s = (text == null ? "" : text).toUpperCase();
        byte[] out = new byte[size];
        for (int o = 0, i = 0; o + 2 < size; o += 3, i += 4) {
            int[] c = new int[4];
            for (int k = 0; k < 4; k++) {
                int ch = i + k < s.length() ? s.charAt(i + k) : ' ';
                c[k] = ch & 0x3F;
            }
            out[o] = (byte) ((c[0] << 2) | (c[1] >> 4));
            out[o + 1] = (byte) (((c[1] & 0x0F) << 4) | (c[2] >> 2));
            out[o + 2] = (byte) (((c[2] & 0x03) << 6) | c[3]);
        }
        return out;
    }

    private String unpack(byte[] d, int from, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i + 2 < from + length; i += 3) {
            int bits = ((d[i] & 0xFF) << 16) | ((d[i + 1] & 0xFF) << 8) | (d[i + 2] & 0xFF);
            for (int shift = 18; shift >= 0; shift -= 6) {
                int c = (bits >> shift) & 0x3F;
                sb.append((char) (c < 0x20 ? c + 0x40 : c));
            }
        }
        return sb.toString().replaceAll(" +$", "");
    }

    private static final class Reject extends Exception {
        final int code;

        Reject(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }
}
