/*
 * Keeps one append-mode text log per session in the app's external files directory, or in internal
 * storage when that is unavailable, and mirrors every message to logcat. init opens the file and
 * must run before anything reaches disk; before that, and after close, log writes to logcat only.
 * The protocol helpers turn frames, parse results and errors into single lines, and all of them
 * funnel into log, which prefixes each line with the time of day. getAllLogFiles lists the files
 * init creates, newest first, using LogFileFilter and NewestFirstComparator.
 */
package ru.fenrivik.hartmobile.protocol;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Записывает всё происходящее в файл на внешней памяти устройства.
 * Файл: <каталог файлов приложения>/hart_log_<timestamp>.txt
 */
public final class HartFileLogger {
    /**
     * All state and methods are static, so this instance carries nothing of its own.
     */
    public static final HartFileLogger INSTANCE = new HartFileLogger();

    private static final String TAG = "HART_FLOG";

    /**
     * Non-null only between a successful init and close; while it is null, log writes to logcat
     * only.
     */
    private static PrintWriter writer;
    /**
     * Set once the writer has opened; close leaves it pointing at the last file.
     */
    private static File logFile;

    /**
     * Both formatters are shared and SimpleDateFormat is not thread-safe, so they are used only
     * inside the synchronized init and log.
     */
    private static final SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    private HartFileLogger() {
    }

    /** Возвращает true, если {@code file} — файл лога HARTMobile */
    public static boolean isLogFile(File file) {
        // Matching is case-sensitive at both ends: hart_log_a.txt passes, while hart_log.txt and
        // HART_LOG_a.TXT do not.
        String name = file.getName();
        return StringsKt.startsWith(name, "hart_log_", false) && StringsKt.endsWith(file.getName(), ".txt", false);
    }

    /**
     * Возвращает список всех файлов журнала в каталоге приложения,
     * отсортированный по дате последнего изменения (от новых к старым).
     */
    public static final List<File> getAllLogFiles(Context context) {
        // Uses the same directory choice as init, so the listing finds the files init writes.
        File externalFilesDir = context.getExternalFilesDir(null);
        File dir = externalFilesDir == null ? context.getFilesDir() : externalFilesDir;
        File[] files = dir.listFiles(new LogFileFilter());
        // listFiles yields null when the directory can't be read, and that becomes an empty list.
        return files != null
                ? ArraysKt.sortedWith(files, new NewestFirstComparator())
                : CollectionsKt.emptyList();
    }

    public static final synchronized void init(Context context) {
        // A second init while a file is open keeps the current file; after close, init creates a
        // new file with a fresh timestamp.
        if (writer != null) {
            return;
        }
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            File dir = externalFilesDir == null ? context.getFilesDir() : externalFilesDir;
            // The name is hart_log_ plus the start time in dateFmt plus .txt, so isLogFile accepts
            // it.
            File file = new File(dir, "hart_log_" + dateFmt.format(new Date()) + ".txt");
            // Append mode plus autoflush, so each println is flushed to the file at once.
            writer = new PrintWriter(new FileWriter(file, true), true);
            // Assigned only after the writer opens, so a failed open leaves the previous value.
            logFile = file;
            // log is entered while this lock is already held; Java monitors are reentrant, so the
            // call does not block.
            log("=== HART File Logger started ===");
            log("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (SDK " + Build.VERSION.SDK_INT + ")");
            log("App: ru.example.hartmobile");
            Log.i(TAG, "Log file: " + file.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "Failed to init file logger: " + e.getMessage(), e);
        }
    }

    public static final File getLogFile() {
        return logFile;
    }

    /**
     * The file gets "<HH:mm:ss.SSS> msg" when open, while logcat gets the bare message every time.
     */
    public static final synchronized void log(String msg) {
        String line = timeFmt.format(new Date()) + " " + msg;
        PrintWriter currentWriter = writer;
        if (currentWriter != null) {
            currentWriter.println(line);
        }
        Log.d(TAG, msg);
    }

    public static final synchronized void close() {
        // Written before the writer is dropped, so the closing marker lands in the file.
        log("=== HART File Logger closed ===");
        PrintWriter currentWriter = writer;
        if (currentWriter != null) {
            currentWriter.close();
        }
        // Cleared so that log stops using the closed stream and a later init opens a new file.
        writer = null;
    }

    // ==================== Хелперы ====================

    public static final void logTx(String cmdName, byte[] frame) {
        // Example: a two-byte frame {0x02, 0x80} logs "TX [name] 2 bytes: 02 80".
        log("TX [" + cmdName + "] " + frame.length + " bytes: " + toHexDump(frame));
    }

    public static final void logRx(byte[] rawBytes) {
        // An empty read gets its own message instead of an empty dump.
        log(rawBytes.length == 0 ? "RX EMPTY (0 bytes) — no response from device"
                : "RX " + rawBytes.length + " bytes: " + toHexDump(rawBytes));
    }

    public static final void logParsed(int cmd, HartResponse response) {
        // The cmd argument is printed only on failure; otherwise the command taken from the
        // response is shown.
        if (response == null) {
            log("PARSE cmd=" + cmd + ": FAILED (no valid HART frame found)");
            return;
        }
        log("PARSE cmd=" + response.getCommand() + ": status1=0x" + String.format("%02X", response.getStatus1())
                + " status2=0x" + String.format("%02X", response.getStatus2())
                + " dataLen=" + response.getData().length + " commErr=" + response.getCommunicationError()
                + " cmdNotSupp=" + response.getCommandNotSupported());
        // The data dump line is skipped for responses without payload.
        if (response.getData().length != 0) {
            log("PARSE cmd=" + response.getCommand() + " data: " + toHexDump(response.getData()));
        }
    }

    public static final void logCmd0Result(HartDeviceInfo info) {
        if (info == null) {
            log("CMD0 RESULT: parseCmd0 returned NULL — not enough data or parse error");
            return;
        }
        log("CMD0 RESULT: manufacturer=" + info.getManufacturerName() + " (id=" + info.getManufacturerId()
                + "/0x" + String.format("%02X", info.getManufacturerId()) + ")");
        // The device type is padded to four hex digits, where the manufacturer id above uses two.
        log("CMD0 RESULT: deviceType=" + info.getDeviceType() + "/0x" + String.format("%04X", info.getDeviceType())
                + " deviceId=" + info.getDeviceId() + "/0x" + info.getDeviceIdHex());
        log("CMD0 RESULT: hartRev=" + info.getHartRevision() + " devRev=" + info.getDeviceRevision()
                + " swRev=" + info.getSoftwareRevision());
    }

    public static final void logCmd13Result(HartTagInfo info) {
        if (info == null) {
            log("CMD13 RESULT: parseCmd13 returned NULL");
        } else {
            log("CMD13 RESULT: tag='" + info.getTag() + "' descriptor='" + info.getDescriptor() + "' date="
                    + info.getDate());
        }
    }

    public static final void logCmd3Result(HartVariables vars) {
        if (vars == null) {
            log("CMD3 RESULT: parseCmd3 returned NULL");
            return;
        }
        log("CMD3 RESULT: PV=" + vars.getPvStr() + " SV=" + vars.getSvStr() + " TV=" + vars.getTvStr()
                + " QV=" + vars.getQvStr() + " current=" + vars.getCurrentStr() + " percent=" + vars.getPercentStr());
    }

    public static final void logCmd9Result(List<DeviceVariable> variables) {
        // An empty list gives one summary line; otherwise there is one line per variable.
        if (variables.isEmpty()) {
            log("CMD9 RESULT: no variables parsed");
            return;
        }
        for (DeviceVariable v : variables) {
            log("CMD9 VAR: code=" + v.getCode() + " class=" + v.getClassification() + "(" + v.getClassStr() + ")"
                    + " unit=" + v.getUnitCode() + "(" + v.getUnitStr() + ") value=" + v.getValue()
                    + " status=0x" + String.format("%02X", v.getStatus()) + " valid=" + v.isValid()
                    + " label=" + v.getLabel());
        }
    }

    public static final void logError(String context, Exception e) {
        log("ERROR [" + context + "]: " + e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    public static final void logEvent(String event) {
        log("EVENT: ".concat(event));
    }

    // ==================== Утилиты ====================

    private static String toHexDump(byte[] bytes) {
        // Bytes are space-separated with no prefix or suffix, and a limit of -1 means no
        // truncation, so the "..." marker is not used.
        return ArraysKt.joinToString(bytes, " ", "", "", -1, "...", HexDumpByteFormatter.INSTANCE);
    }
}
