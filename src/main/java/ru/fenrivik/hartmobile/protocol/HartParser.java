/*
 * Turns raw HART response frames and their data payloads into typed values and display text.
 * parseResponse finds the start delimiter in a raw buffer, checks the XOR checksum and returns the
 * command number, both status bytes and a copy of the data bytes. The parseCmdN methods each take
 * a data payload like that and decode the layout of one command, reading big-endian floats and
 * unsigned bytes at fixed offsets. Most of them return null when the array is too short. The
 * static maps turn numeric codes into names, and unitName adds a fallback for unknown unit codes.
 * No method keeps state between calls.
 */
package ru.fenrivik.hartmobile.protocol;

import android.util.Log;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Парсер HART-ответов.
 * Единственный экземпляр доступен через {@link #INSTANCE}.
 */
public final class HartParser {

    /**
     * Log tag shared by every message written from parseResponse.
     */
    private static final String TAG = "HART_PARSE";

    /**
     * Every method and map is static, so this instance holds no state of its own.
     */
    public static final HartParser INSTANCE = new HartParser();

    /**
     * The private constructor means no other instance can be made besides INSTANCE.
     */
    private HartParser() {}

    // ------------------------------------------------------------------ //
    // Справочник единиц измерения (команда 3/9)
    // ------------------------------------------------------------------ //

    public static final Map<Integer, String> UNITS = MapsKt.mapOf(
            new Pair<>(1,   "in H₂O 68°F"),
            new Pair<>(2,   "in Hg 0°C"),
            new Pair<>(3,   "ft H₂O 68°F"),
            new Pair<>(4,   "мм H₂O 68°F"),
            new Pair<>(5,   "мм Hg 0°C"),
            new Pair<>(6,   "psi"),
            new Pair<>(7,   "бар"),
            new Pair<>(8,   "мбар"),
            new Pair<>(9,   "г/см²"),
            new Pair<>(10,  "кг/см²"),
            new Pair<>(11,  "Па"),
            new Pair<>(12,  "кПа"),
            new Pair<>(13,  "торр"),
            new Pair<>(14,  "атм"),
            new Pair<>(15,  "ft³/min"),
            new Pair<>(16,  "US gal/min"),
            new Pair<>(32,  "°C"),
            new Pair<>(33,  "°F"),
            new Pair<>(34,  "°R"),
            new Pair<>(35,  "K"),
            new Pair<>(36,  "мВ"),
            new Pair<>(37,  "Ом"),
            new Pair<>(38,  "Гц"),
            new Pair<>(39,  "мА"),
            new Pair<>(40,  "US gal"),
            new Pair<>(41,  "л"),
            new Pair<>(42,  "imp gal"),
            new Pair<>(43,  "м³"),
            new Pair<>(44,  "ft"),
            new Pair<>(45,  "м"),
            new Pair<>(46,  "bbl"),
            new Pair<>(57,  "%"),
            new Pair<>(58,  "В"),
            new Pair<>(59,  "pH"),
            new Pair<>(60,  "г"),
            // Давление — 237–239
            new Pair<>(237, "МПа"),
            new Pair<>(238, "in H₂O 4°C"),
            new Pair<>(239, "мм H₂O 4°C"),
            // Объёмный расход
            new Pair<>(19,  "м³/ч"),
            new Pair<>(131, "м³/мин"),
            new Pair<>(28,  "м³/с"),
            new Pair<>(29,  "м³/д"),
            // Расход в литрах
            new Pair<>(17,  "л/мин"),
            new Pair<>(138, "л/ч"),
            new Pair<>(24,  "л/с"),
            // Линейные
            new Pair<>(48,  "см"),
            new Pair<>(49,  "мм"),
            new Pair<>(21,  "м/с"),
            // Массовые — 70–79
            new Pair<>(75,  "кг/ч"),
            new Pair<>(74,  "кг/мин"),
            new Pair<>(76,  "кг/д"),
            new Pair<>(73,  "кг/с"),
            new Pair<>(78,  "т/ч"),
            new Pair<>(77,  "т/мин"),
            new Pair<>(79,  "т/д"),
            new Pair<>(70,  "г/с"),
            new Pair<>(71,  "г/мин"),
            new Pair<>(72,  "г/ч"),
            // Масса — 61–62
            new Pair<>(61,  "кг"),
            new Pair<>(62,  "т"),
            // Плотность — 91–97
            new Pair<>(92,  "кг/м³"),
            new Pair<>(91,  "г/см³"),
            new Pair<>(97,  "г/л"),
            // Специальные значения
            new Pair<>(250, "нет"),
            new Pair<>(251, "неизв."),
            new Pair<>(252, "спец."),
            new Pair<>(253, "нет")
    );

    // ------------------------------------------------------------------ //
    // Справочник производителей (команда 0)
    // ------------------------------------------------------------------ //

    public static final Map<Integer, String> MANUFACTURERS = MapsKt.mapOf(
            new Pair<>(1,     "Acromag"),
            new Pair<>(2,     "Allen-Bradley"),
            new Pair<>(3,     "Ametek"),
            new Pair<>(4,     "Analog Devices"),
            new Pair<>(5,     "ABB"),
            new Pair<>(6,     "Beckman"),
            new Pair<>(7,     "Bell Microsenser"),
            new Pair<>(8,     "Bourns"),
            new Pair<>(9,     "Bristol Babcock"),
            new Pair<>(10,    "Brooks Instrument"),
            new Pair<>(11,    "Chessell"),
            new Pair<>(12,    "Combustion Engineering"),
            new Pair<>(13,    "Daniel Industries"),
            new Pair<>(14,    "Delta"),
            new Pair<>(15,    "Dieterich Standard"),
            new Pair<>(16,    "Dohrmann"),
            new Pair<>(17,    "Endress+Hauser"),
            new Pair<>(18,    "ABB"),
            new Pair<>(19,    "Fisher Controls"),
            new Pair<>(20,    "Foxboro"),
            new Pair<>(21,    "Fuji"),
            new Pair<>(22,    "ABB"),
            new Pair<>(23,    "Honeywell"),
            new Pair<>(24,    "ITT Barton"),
            new Pair<>(25,    "Thermo MeasureTech"),
            new Pair<>(26,    "ABB"),
            new Pair<>(27,    "Leeds & Northrup"),
            new Pair<>(28,    "Leslie"),
            new Pair<>(29,    "M-System Co."),
            new Pair<>(30,    "Measurex"),
            new Pair<>(31,    "Micro Motion"),
            new Pair<>(32,    "Moore Industries"),
            new Pair<>(33,    "PRIME Measurement"),
            new Pair<>(34,    "Ohkura Electric"),
            new Pair<>(35,    "Paine"),
            new Pair<>(36,    "Rochester Instruments"),
            new Pair<>(37,    "Ronan"),
            new Pair<>(38,    "Rosemount"),
            new Pair<>(39,    "Peek Measurement"),
            new Pair<>(40,    "Actaris Neptune"),
            new Pair<>(41,    "Sensall"),
            new Pair<>(42,    "Siemens"),
            new Pair<>(43,    "Weed"),
            new Pair<>(44,    "Toshiba"),
            new Pair<>(45,    "Transmation"),
            new Pair<>(46,    "Rosemount Analytic"),
            new Pair<>(47,    "Metso Automation"),
            new Pair<>(48,    "Flowserve"),
            new Pair<>(49,    "Varec"),
            new Pair<>(50,    "Viatran"),
            new Pair<>(51,    "Delta/Weed"),
            new Pair<>(52,    "Westinghouse"),
            new Pair<>(53,    "Xomox"),
            new Pair<>(54,    "Yamatake"),
            new Pair<>(55,    "Yokogawa"),
            new Pair<>(56,    "Nuovo Pignone"),
            new Pair<>(57,    "Promac"),
            new Pair<>(58,    "Exac"),
            new Pair<>(59,    "Mobrey"),
            new Pair<>(60,    "Arcom"),
            new Pair<>(61,    "Princo"),
            new Pair<>(62,    "Smar"),
            new Pair<>(63,    "Foxboro Eckardt"),
            new Pair<>(64,    "Measurement Technology"),
            new Pair<>(65,    "Applied System Technologies"),
            new Pair<>(66,    "Samson"),
            new Pair<>(67,    "Sparling Instruments"),
            new Pair<>(68,    "Fireye"),
            new Pair<>(69,    "Krohne"),
            new Pair<>(70,    "Betz"),
            new Pair<>(71,    "Druck"),
            new Pair<>(72,    "SOR"),
            new Pair<>(73,    "Elcon Instruments"),
            new Pair<>(74,    "EMCO"),
            new Pair<>(75,    "Termiflex"),
            new Pair<>(76,    "VAF Instruments"),
            new Pair<>(77,    "Westlock Controls"),
            new Pair<>(78,    "Drexelbrook"),
            new Pair<>(79,    "Saab Tank Control"),
            new Pair<>(80,    "K-TEK"),
            new Pair<>(81,    "Sensidyne"),
            new Pair<>(82,    "Draeger"),
            new Pair<>(83,    "Raytek"),
            new Pair<>(84,    "Siemens Milltronics"),
            new Pair<>(85,    "BTG"),
            new Pair<>(86,    "Magnetrol"),
            new Pair<>(87,    "Metso Automation"),
            new Pair<>(89,    "HELIOS"),
            new Pair<>(90,    "Anderson Instrument"),
            new Pair<>(91,    "INOR"),
            new Pair<>(92,    "Robertshaw"),
            new Pair<>(93,    "Pepperl+Fuchs"),
            new Pair<>(94,    "Accutech"),
            new Pair<>(95,    "Flow Measurement"),
            new Pair<>(97,    "Knick"),
            new Pair<>(98,    "VEGA"),
            new Pair<>(99,    "MTS Systems"),
            new Pair<>(100,   "Oval"),
            new Pair<>(101,   "Masoneilan-Dresser"),
            new Pair<>(103,   "Ohmart"),
            new Pair<>(107,   "WIKA"),
            new Pair<>(109,   "PR Electronics"),
            new Pair<>(113,   "Apparatebau Hundsbach"),
            new Pair<>(114,   "Dynisco"),
            new Pair<>(115,   "Spriano"),
            new Pair<>(117,   "Klay Instruments"),
            new Pair<>(120,   "Buerkert"),
            new Pair<>(127,   "LABOM"),
            new Pair<>(128,   "Danfoss"),
            new Pair<>(130,   "Tokyo Keiso"),
            new Pair<>(131,   "SMC"),
            new Pair<>(132,   "Status Instruments"),
            new Pair<>(142,   "Mettler-Toledo"),
            new Pair<>(143,   "Det-Tronics"),
            new Pair<>(147,   "Welltech Shanghai"),
            new Pair<>(148,   "ENRAF"),
            new Pair<>(151,   "Nivelco"),
            new Pair<>(153,   "Metran"),
            new Pair<>(156,   "Turck"),
            new Pair<>(157,   "Panametrics"),
            new Pair<>(158,   "R. Stahl"),
            new Pair<>(161,   "Berthold"),
            new Pair<>(163,   "China BRICONTE"),
            new Pair<>(165,   "Sierra Instruments"),
            new Pair<>(169,   "Invensys"),
            new Pair<>(176,   "Phoenix Contact"),
            new Pair<>(180,   "YTC"),
            new Pair<>(185,   "BD Sensors"),
            new Pair<>(188,   "Aplisens"),
            new Pair<>(189,   "Badger Meter"),
            new Pair<>(199,   "SICK-MAIHAK"),
            new Pair<>(209,   "GE Energy"),
            new Pair<>(213,   "Hach Lange"),
            new Pair<>(24576, "ExSaf"),
            new Pair<>(24582, "BARTEC"),
            new Pair<>(24584, "MSA"),
            new Pair<>(24586, "Etalon"),
            new Pair<>(24592, "SUPCON"),
            new Pair<>(24594, "Dwyer Instruments"),
            new Pair<>(24595, "FineTek"),
            new Pair<>(24597, "Hoffer Flow Controls"),
            new Pair<>(24599, "Forbes Marshall"),
            new Pair<>(24606, "Microcyber"),
            new Pair<>(24608, "ifm"),
            new Pair<>(24609, "FLEXIM"),
            new Pair<>(24618, "ELEMER"),
            new Pair<>(24619, "Soft Tech Group")
    );

    // ------------------------------------------------------------------ //
    // Классификации переменных (команда 9)
    // ------------------------------------------------------------------ //

    public static final Map<Integer, String> CLASSIFICATIONS = MapsKt.mapOf(
            new Pair<>(0, ""),
            new Pair<>(64, "Температура"),
            new Pair<>(65, "Давление"),
            new Pair<>(66, "Объём"),
            new Pair<>(67, "Массовый расход"),
            new Pair<>(68, "Объёмный расход"),
            new Pair<>(69, "Скорость"),
            new Pair<>(70, "Концентрация"),
            new Pair<>(71, "Уровень"),
            new Pair<>(72, "Мощность"),
            new Pair<>(73, "Сила тока"),
            new Pair<>(74, "Частота"),
            new Pair<>(75, "Сопротивление"),
            new Pair<>(76, "Угол"),
            new Pair<>(77, "Время"),
            new Pair<>(78, "pH"),
            new Pair<>(79, "Проводимость"),
            new Pair<>(80, "Влажность"),
            new Pair<>(81, "Вязкость"),
            new Pair<>(82, "Плотность"),
            new Pair<>(83, "Позиция"),
            new Pair<>(84, "Анализатор"),
            new Pair<>(85, "Скоп. объём"),
            new Pair<>(86, "Масса")
    );

    // ------------------------------------------------------------------ //
    // Стандартные имена переменных для команды 3
    // ------------------------------------------------------------------ //

    public static final Map<Integer, String> STANDARD_VAR_NAMES = MapsKt.mapOf(
            new Pair<>(0, "PV (первичная)"),
            new Pair<>(1, "SV (вторичная)"),
            new Pair<>(2, "TV (третичная)"),
            new Pair<>(3, "QV (четвертичная)"),
            new Pair<>(245, "Процент диапазона"),
            new Pair<>(246, "Ток петли")
    );

    // ------------------------------------------------------------------ //
    // Публичные методы парсинга
    // ------------------------------------------------------------------ //

    /** Парсит ответ команды 0 — информация об устройстве. */
    public static HartDeviceInfo parseCmd0(byte[] data) {
        // Twelve bytes is the minimum because deviceId reads bytes 9–11. Bytes 17–18 are read only
        // in the 0xFE branch, which checks for 19 bytes itself.
        if (data.length < 12) return null;

        // Byte 0 is used only to choose between the one-byte layout and the 0xFE layout below.
        int status = data[0] & 0xFF;
        int mfgIdByte = data[1] & 0xFF;
        int typeByte  = data[2] & 0xFF;

        // Байт 0 = 0xFE: производитель берётся из байтов 17–18, тип — из байтов 1–2
        if (status == 0xFE && data.length >= 19) {
            // The manufacturer becomes a big-endian 16-bit value; for example bytes 0x60 0x00 give
            // 24576, the kind of wide code listed at the end of MANUFACTURERS.
            mfgIdByte = ((data[17] & 0xFF) << 8) | (data[18] & 0xFF);
            // The type widens to data[1] in the high byte and data[2] in the low byte, so bytes
            // 0x26 0x0B give 0x260B. Without 0xFE the manufacturer and type stay as the single
            // bytes 1 and 2.
            typeByte = ((data[1] & 0xFF) << 8) | typeByte;
        }

        // Byte 3 is not read; bytes 4, 5 and 6 hold the preamble count and the two revision
        // values.
        int reqPreambles = data[4] & 0xFF;
        int revision     = data[5] & 0xFF;
        int swRev        = data[6] & 0xFF;

        // Three bytes form a 24-bit big-endian number, for example 01 02 03 giving 0x010203 =
        // 66051.
        int deviceId = ((data[9] & 0xFF) << 16) |
                       ((data[10] & 0xFF) << 8)  |
                       (data[11] & 0xFF);

        // The last two arguments are always the raw bytes 1 and 2, so the original one-byte values
        // stay available even after the 0xFE layout has widened the first two.
        return new HartDeviceInfo(
                mfgIdByte, typeByte, deviceId,
                reqPreambles, revision, swRev,
                data[1] & 0xFF, data[2] & 0xFF
        );
    }

    /** Парсит ответ команды 1: {@code [uint8 units_code, float32 value]}. */
    public static Pair<Integer, Float> parseCmd1(byte[] data) {
        // Five bytes are one unit code followed by one 4-byte float. Shorter input gives null.
        if (data.length < 5) return null;
        int units = data[0] & 0xFF;
        // Wrapping with an offset starts the buffer at byte 1, so getFloat reads bytes 1–4; 0x42
        // 0xC8 0x00 0x00 decodes to 100.0.
        float value = ByteBuffer.wrap(data, 1, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
        return new Pair<>(units, value);
    }

    /** Парсит ответ команды 2: {@code [float32 current_mA, float32 pct_range]}. */
    public static Pair<Float, Float> parseCmd2(byte[] data) {
        // Eight bytes hold exactly the two floats; any bytes beyond them are ignored.
        if (data.length < 8) return null;
        // Each getFloat advances the buffer position by 4, so the first call gives the current and
        // the second the percent. Swapping them would swap the values.
        ByteBuffer buf = ByteBuffer.wrap(data, 0, 8).order(ByteOrder.BIG_ENDIAN);
        float current = buf.getFloat();
        float pct     = buf.getFloat();
        return new Pair<>(current, pct);
    }

    /** Парсит ответ команды 3 — все доступные переменные. */
    public static HartVariables parseCmd3(byte[] data) {
        // Nine bytes cover the loop-current float, the PV unit byte and the PV float. SV, TV and
        // QV are optional.
        if (data.length < 9) return null;

        // offset moves forward after every field, so each optional block starts where the previous
        // one ended.
        int offset = 0;
        float current = readFloat(data, offset); offset += 4;
        int pvUnits   = readUnsignedByte(data, offset); offset += 1;
        float pv      = readFloat(data, offset); offset += 4;

        Integer svUnits = null; Float sv = null;
        Integer tvUnits = null; Float tv = null;
        Integer qvUnits = null; Float qv = null;

        // Each further variable needs a full 5-byte group of unit plus float. With 14 bytes only
        // SV is filled, 19 adds TV and 24 adds QV; a partial group such as 12 bytes leaves SV
        // null.
        if (data.length >= offset + 5) {
            svUnits = readUnsignedByte(data, offset); offset++;
            sv      = readFloat(data, offset); offset += 4;
        }
        if (data.length >= offset + 5) {
            tvUnits = readUnsignedByte(data, offset); offset++;
            tv      = readFloat(data, offset); offset += 4;
        }
        if (data.length >= offset + 5) {
            qvUnits = readUnsignedByte(data, offset); offset++;
            qv      = readFloat(data, offset);
        }

        // Argument order differs from the wire order: the loop current is read first but passed
        // after QV; the percent of range is not in this response and keeps its default null.
        return new HartVariables(pv, pvUnits, sv, svUnits, tv, tvUnits, qv, qvUnits, current, null);
    }

    /**
     * Парсит ответ команды 9 — список переменных устройства.
     * Каждая переменная кодируется 8 байтами:
     * {@code [uint8 code, uint8 class, uint8 units, float32 value, uint8 status]}.
     */
    public static List<DeviceVariable> parseCmd9(byte[] data) {
        // Empty input returns the shared empty list, which cannot be modified. Any other input
        // returns a new ArrayList, even when no whole record fits.
        if (data.length == 0) return Collections.emptyList();

        List<DeviceVariable> result = new ArrayList<>();
        // Records start at byte 1, so record k begins at byte 1 + 8k.
        int index = 1; // byte 0 пропускается
        // The condition makes sure the status byte at index + 7 exists. With 17 bytes, records at
        // 1 and 9 are read; with 24 bytes the trailing 7 bytes after index 17 are dropped.
        while (index + 7 < data.length) {
            int code    = data[index]     & 0xFF;
            int cls     = data[index + 1] & 0xFF;
            int units   = data[index + 2] & 0xFF;
            // Each record's float sits at bytes 3–6 of that record, read big-endian.
            float value = ByteBuffer.wrap(data, index + 3, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
            int status  = data[index + 7] & 0xFF;
            result.add(new DeviceVariable(code, cls, units, value, status));
            index += 8;
        }
        return result;
    }

    /** Парсит ответ команды 13 — тег, описание и дата. */
    public static HartTagInfo parseCmd13(byte[] data) {
        // Twenty-one bytes are 6 packed tag bytes, 12 packed descriptor bytes and 3 date bytes.
        if (data.length < 21) return null;

        // Six packed bytes decode to 8 characters and twelve to 16. trim strips padding, since
        // packed index 32 decodes to a space.
        String tag  = decodePacked(data, 0, 6).trim();
        String desc = decodePacked(data, 6, 12).trim();
        int day   = data[18] & 0xFF;
        int month = data[19] & 0xFF;
        // The year byte is an offset from 1900, so a byte value n becomes 1900 + n.
        int year  = (data[20] & 0xFF) + 1900;
        // Day and month are printed as received and zero-padded to two digits, so a zero byte
        // prints as 00.
        String date = String.format("%02d.%02d.%04d", day, month, year);

        return new HartTagInfo(tag, desc, date);
    }

    /** Парсит ответ команды 15 — параметры диапазона. */
    public static HartRangeInfo parseCmd15(byte[] data) {
        // Fifteen bytes cover the three code bytes and three floats through byte 14. The damping
        // byte 15 is optional.
        if (data.length < 15) return null;

        // Bytes 0–2 are kept as unsigned codes; only unitsCode has a lookup here, through
        // unitName.
        int alarmCode = data[0] & 0xFF;
        int transferF = data[1] & 0xFF;
        int unitsCode = data[2] & 0xFF;

        // The two range floats sit at bytes 3–6 and 7–10, read big-endian.
        float lrv = readFloat(data, 3);
        float url = readFloat(data, 7);

        float minSpan = Float.NaN;
        if (data.length >= 15) minSpan = readFloat(data, 11);

        // Damping stays 0 when no 16th byte is present; otherwise it is that byte read unsigned,
        // 0–255.
        int damping = 0;
        if (data.length >= 16) damping = data[15] & 0xFF;

        return new HartRangeInfo(alarmCode, transferF, unitsCode, lrv, url, minSpan, damping);
    }

    /**
     * Парсит сырой адресный ответ устройства (префикс 0x06 или 0x86).
     */
    public static HartResponse parseResponse(byte[] raw) {
        // A limit of -1 makes joinToString print every byte, so the whole input appears in the log
        // in hex.
        Log.d(TAG, "parseResponse: input " + raw.length + " bytes: "
                + ArraysKt.joinToString(raw, " ", "", "", -1, "...", b -> String.format("%02X", b)));
        // The first byte equal to 0x06 or 0x86 wins, so any bytes before it, such as preambles,
        // are skipped. 0x86 also marks the frame as long.
        int idx = -1;
        boolean longFrame = false;
        for (int i = 0; i < raw.length; i++) {
            int b = raw[i] & 0xFF;
            if (b == 0x06) { idx = i; break; }
            if (b == 0x86) { idx = i; longFrame = true; break; }
        }
        // Without a delimiter the whole buffer is logged again at warning level and null is
        // returned.
        if (idx < 0) {
            Log.w(TAG, "parseResponse: NO start delimiter (0x06/0x86) found in " + raw.length + " bytes!");
            Log.w(TAG, "parseResponse: all bytes: " + ArraysKt.joinToString(raw, " ", "", "", -1, "...", b -> String.format("%02X", b)));
            return null;
        }
        Log.d(TAG, String.format("parseResponse: found start=0x%02X at idx=%d isLong=%b",
                longFrame ? 0x86 : 0x06, idx, longFrame));

        // A short frame has 1 address byte and a long frame 5. The layout after the delimiter is
        // address, command, byte count, two status bytes, data, checksum; for a short frame at idx
        // 0, cmdIdx is 2, lenIdx 3 and rspStart 4.
        int headerSize = longFrame ? 5 : 1;
        int cmdIdx     = idx + 1 + headerSize;
        int lenIdx     = cmdIdx + 1;
        int rspStart   = cmdIdx + 2;

        // This only guarantees the command and byte-count bytes are present; the status bytes are
        // covered by the later dataEnd check, which also refuses a byteCount below 2.
        if (raw.length < rspStart + 1) {
            Log.w(TAG, "parseResponse: frame too short: need >"+rspStart+", have "+raw.length);
            return null;
        }

        // Command and byte count are read unsigned, so a count up to 255 is possible.
        int cmd = raw[cmdIdx] & 0xFF;
        int len = raw[lenIdx] & 0xFF;
        // The address bytes are logged from just after the delimiter up to the command byte.
        Log.d(TAG, "parseResponse: cmd=" + cmd + " byteCount=" + len
                + " addrBytes=" + ArraysKt.joinToString(ArraysKt.copyOfRange(raw, idx + 1, cmdIdx), " ", "", "", -1, "...", b -> String.format("%02X", b)));

        // The byte count includes the two status bytes, so dataEnd is the index just past the
        // data. For a short frame at idx 0 with count 5, data is bytes 6–8, the checksum is byte 9
        // and 10 bytes are needed.
        int dataEnd = rspStart + len;
        // The frame needs one more byte past dataEnd for the checksum; a frame cut short, or one
        // whose byte count leaves no room for the two status bytes, returns null rather than
        // reading past the end.
        if (len < 2 || raw.length < dataEnd + 1) {
            Log.w(TAG, "parseResponse: incomplete frame: need " + (dataEnd+1) + ", have " + raw.length);
            return null;
        }

        // The status bytes come right after the byte count and are passed through undecoded.
        int s1  = raw[rspStart] & 0xFF;
        int s2  = raw[rspStart + 1] & 0xFF;
        // copyOfRange gives a new array of count − 2 bytes, which is empty when the count is
        // exactly 2.
        byte[] data = ArraysKt.copyOfRange(raw, rspStart + 2, dataEnd);

        // Проверка чек-суммы (XOR от стартового разделителя до конца данных)
        int xorSum = 0;
        // XOR runs from the start delimiter through the last data byte, so any preamble bytes
        // before idx are excluded. A mismatch is logged and gives null, as a frame cut short does,
        // so callers never get corrupted data.
        for (int i = idx; i < dataEnd; i++) xorSum ^= raw[i] & 0xFF;
        // The checksum byte directly follows the last data byte. For 06 80 00 02 00 00 the XOR is
        // 0x84, so the checksum must be 0x84.
        int expectedCs = raw[dataEnd] & 0xFF;
        boolean csOk = (xorSum == expectedCs);
        // The format string is built by concatenation: dataLen is inserted directly, and the
        // calc/exp placeholders appear only on mismatch. When the checksum matches, String.format
        // ignores the two extra arguments.
        Log.d(TAG, String.format("parseResponse: status1=0x%02X status2=0x%02X dataLen=" + data.length
                + " checksum=" + (csOk ? "OK" : "MISMATCH(calc=0x%02X exp=0x%02X)"),
                s1, s2, xorSum, expectedCs));
        if (!csOk) return null;

        // Address bytes and the delimiter type are not passed on; only the command, the status
        // bytes and the data reach the result.
        return new HartResponse(cmd, s1, s2, data);
    }

    // ------------------------------------------------------------------ //
    // Декодирование таблицы упакованных HART-символов
    // ------------------------------------------------------------------ //

    /**
     * Декодирует упакованные HART-символы (HART-таблица кодирования:
     * 3 байта → 4 символа из 64-символьного алфавита).
     */
    public static String decodePacked(byte[] data, int start, int length) {
        // Only whole 3-byte groups inside start..start+length are decoded, so a trailing 1 or 2
        // bytes are ignored; a length of 7 yields 8 characters from the first 6 bytes. start +
        // length must not exceed data.length.
        StringBuilder sb = new StringBuilder();
        int end = start + length;
        int i = start;
        while (i + 2 < end) {
            int b0 = data[i]     & 0xFF;
            int b1 = data[i + 1] & 0xFF;
            int b2 = data[i + 2] & 0xFF;
            // The 24 bits of a group split into four 6-bit indexes: the top six bits of b0, then
            // b0's low two bits with b1's high four, then b1's low four with b2's high two, then
            // b2's low six. Bytes 0x04 0x20 0xC4 give indexes 1, 2, 3, 4, which decode to "ABCD".
            sb.append(packed((b0 & 0xFF) >>> 2));
            sb.append(packed(((b0 & 0x03) << 4) | ((b1 & 0xFF) >>> 4)));
            sb.append(packed(((b1 & 0x0F) << 2) | ((b2 & 0xFF) >>> 6)));
            sb.append(packed(b2 & 0x3F));
            i += 3;
        }
        return sb.toString();
    }

    /** Возвращает название единицы измерения по коду или "код" с номером, если код неизвестен. */
    public static String unitName(int code) {
        // An unknown code falls back to "код" joined to the number with no space, so 200 gives
        // "код200".
        String name = UNITS.get(code);
        return name != null ? name : "код" + code;
    }


    // ------------------------------------------------------------------ //
    // Вспомогательные методы
    // ------------------------------------------------------------------ //

    private static float readFloat(byte[] data, int offset) {
        // Reads a big-endian float at offset; ByteBuffer.wrap throws IndexOutOfBoundsException
        // when fewer than 4 bytes remain after offset.
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.BIG_ENDIAN).getFloat();
    }

    /**
     * Masking with 0xFF stops sign extension, so byte 0xFE becomes 254 rather than -2.
     */
    private static int readUnsignedByte(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    private static char packed(int idx) {
        // The HART table: indexes 0–31 are '@'..'_' (0x40–0x5F) and 32–63 are ' '..'?' (0x20–0x3F),
        // so index 1 becomes 'A' and 32 a space. Out-of-range values become a space, which the
        // range of the 6-bit indexes above never reaches.
        return (idx >= 0 && idx < 64) ? (char) (idx < 0x20 ? 0x40 + idx : idx) : ' ';
    }

    // ------------------------------------------------------------------ //
    // Getter-и для справочников
    // ------------------------------------------------------------------ //

    public static Map<Integer, String> getUNITS() {
        // The getters return the field itself, not a copy, so getter and public field share one
        // map.
        return UNITS;
    }

    public static Map<Integer, String> getMANUFACTURERS() {
        return MANUFACTURERS;
    }

    public static Map<Integer, String> getCLASSIFICATIONS() {
        return CLASSIFICATIONS;
    }

    public static Map<Integer, String> getSTANDARD_VAR_NAMES() {
        return STANDARD_VAR_NAMES;
    }
}
