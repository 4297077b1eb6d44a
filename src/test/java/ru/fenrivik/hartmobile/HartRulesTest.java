/*
 * Checks the protocol rules under the screens without a device: request frames built by HartFrame,
 * responses parsed by HartParser, packed ASCII in both directions, the texts MainViewModel gives
 * each command result, and the clamp on the HART address. Frames are compared byte by byte against
 * hand-built arrays. Checksums are recomputed here with xor rather than read back from the
 * builder. The tests that build a MainViewModel rely on Robolectric for the application context.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import kotlin.Pair;
import ru.fenrivik.hartmobile.protocol.HartFileLogger;
import ru.fenrivik.hartmobile.protocol.HartFrame;
import ru.fenrivik.hartmobile.protocol.HartParser;
import ru.fenrivik.hartmobile.protocol.HartResponse;
import ru.fenrivik.hartmobile.ui.MainViewModel;

/** The rules the screens stand on: frames, checksums, parsing, packed ASCII, result texts, the address clamp. */
@RunWith(RobolectricTestRunner.class)
public class HartRulesTest {

    /**
     * Takes ints so hex literals such as 0xFF need no cast each; the (byte) cast keeps the low
     * eight bits, so 0xFF becomes -1, the same byte a frame holds.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /** XOR of the bytes from the start delimiter (after five preambles) up to the checksum. */
    private static int xor(byte[] frame) {
        // Starts at index 5 because every frame passed here has exactly five 0xFF preambles, and
        // stops before the last byte, which is the checksum itself.
        int sum = 0;
        for (int i = 5; i < frame.length - 1; i++) sum ^= frame[i];
        // Bytes are sign-extended when XORed into the int, so high bits can be set; masking gives
        // 0..255 to compare with a checksum byte read as frame[i] & 0xFF.
        return sum & 0xFF;
    }

    @After
    public void closeLogger() {
        HartFileLogger.close();                 // the view model opened it; later tests start their own file
    }

    private static MainViewModel model() {
        return new MainViewModel(RuntimeEnvironment.getApplication());
    }

    @Test
    public void requestFramesCarryPreamblesAddressAndXorChecksum() {
        // Command 1 to short address 0 with no data: delimiter 0x02, address 0x00, command 0x01,
        // byte count 0x00, then checksum 0x02^0x00^0x01^0x00 = 0x03.
        assertArrayEquals(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x02, 0x00, 0x01, 0x00, 0x03),
                HartFrame.INSTANCE.buildRequest(1, 0, new byte[0]));

        byte[] shortFrame = HartFrame.INSTANCE.buildRequest(9, 3, bytes(0x00, 0x01, 0xFA, 0xFA));
        // Preambles, delimiter, address, command and count fill indices 0..8 and the four data
        // bytes fill 9..12, so the checksum sits at 13.
        assertEquals(xor(shortFrame), shortFrame[13] & 0xFF);

        // Manufacturer 153 is 0x99 and device type is 0x64, and the 24-bit device id is split
        // big-endian into 0x12, 0x34, 0x56.
        byte[] address = HartFrame.INSTANCE.buildUniqueAddress(153, 0x64, 0x123456);
        assertArrayEquals(bytes(0x99, 0x64, 0x12, 0x34, 0x56), address);
        byte[] longFrame = HartFrame.INSTANCE.buildLongFrameRequest(22, address, bytes(0xC1, 0x41, 0x20));
        // After the preambles come the long-frame delimiter 0x82, the five address bytes, command
        // 22, count 3, then the data. copyOfRange's end is exclusive, so the checksum at index 16
        // is checked on its own below.
        assertArrayEquals(bytes(0x82, 0x99, 0x64, 0x12, 0x34, 0x56, 22, 3, 0xC1, 0x41, 0x20),
                Arrays.copyOfRange(longFrame, 5, 16));
        assertEquals(xor(longFrame), longFrame[16] & 0xFF);
    }

    @Test
    public void parseResponseFindsShortAndLongFramesAfterPreambles() {
        // Only three preambles, so the parser must search for the delimiter rather than assume
        // five. Count 0x07 covers two status bytes plus five data bytes: unit code 0x07 and the
        // IEEE 754 float 0x40200000, which is 2.5. Checksum: 06^80^01^07^00^40^07^40^20^00^00 =
        // A7.
        HartResponse shortResp = HartParser.parseResponse(bytes(0xFF, 0xFF, 0xFF, 0x06, 0x80, 0x01, 0x07, 0x00, 0x40,
                0x07, 0x40, 0x20, 0x00, 0x00, 0xA7));
        assertEquals(1, shortResp.getCommand());
        assertEquals(0, shortResp.getStatus1());
        assertEquals(0x40, shortResp.getStatus2());
        assertArrayEquals(bytes(0x07, 0x40, 0x20, 0x00, 0x00), shortResp.getData());

        // Long response: delimiter 0x86, five address bytes, command 0x30, and count 3 (two status
        // bytes and one data byte). The first status byte, 0x40 = 64, is the response code that
        // the parser reports as command-not-supported.
        HartResponse longResp = HartParser.parseResponse(bytes(0xFF, 0xFF, 0x86, 0x99, 0x64, 0x12, 0x34, 0x56, 0x30,
                0x03, 0x40, 0x00, 0xAB, 0xD3));
        assertEquals(0x30, longResp.getCommand());
        assertEquals(64, longResp.getResponseCode());
        assertEquals(true, longResp.getCommandNotSupported());
        assertArrayEquals(bytes(0xAB), longResp.getData());
    }

    @Test
    public void parseResponseRejectsCutUndelimitedOrBadChecksumInput() {
        // The byte count promises seven bytes but only four follow.
        assertNull(HartParser.parseResponse(bytes(0xFF, 0xFF, 0x06, 0x80, 0x01, 0x07, 0x00, 0x00, 0x07, 0x40)));
        // Preambles and nothing else, so no delimiter is found.
        assertNull(HartParser.parseResponse(bytes(0xFF, 0xFF, 0xFF, 0xFF)));
        // A complete frame whose XOR from 0x06 through 0x2A is 0xA2, not the 0x00 it carries.
        assertNull(HartParser.parseResponse(bytes(0xFF, 0x06, 0x80, 0x0D, 0x03, 0x00, 0x00, 0x2A, 0x00)));
    }

    @Test
    public void packedAsciiFollowsHartTableBothWays() {
        MainViewModel vm = model();
        // Each character takes six bits, so four characters fit in three bytes. 'A' plus three
        // padding spaces gives 000001 100000 100000 100000, regrouped as 0x06 0x08 0x20. The
        // second argument is the byte length.
        assertArrayEquals(bytes(0x06, 0x08, 0x20), vm.encodePacked$hartmobile("A", 3));   // 'A' is 1, ' ' is 32
        // Six bytes decode to eight characters, covering codes 0 ('@'), 31 ('_'), 32 (' ') and 63
        // ('?'), the ends of both halves of the table.
        assertEquals("@AZ_ 09?", HartParser.decodePacked(bytes(0x00, 0x16, 0x9F, 0x83, 0x0E, 0x7F), 0, 6));
        // Lower case is stored as upper case. Twelve bytes hold sixteen characters, so the
        // twelve-character text is padded with four spaces.
        byte[] packed = vm.encodePacked$hartmobile("pt-101 inlet", 12);
        assertEquals("PT-101 INLET    ", HartParser.decodePacked(packed, 0, 12));
        // Six bytes hold only eight characters, so the ten-character tag is cut short, not
        // rejected.
        assertEquals("TOOLONGT", HartParser.decodePacked(vm.encodePacked$hartmobile("toolongtag", 6), 0, 6));
    }

    @Test
    public void commandResultTextsCoverMissingRefusedAndParsedAnswers() {
        MainViewModel vm = model();
        // A null response, meaning nothing came back, gives failure with the no-answer text.
        assertEquals(new Pair<>(false, "Нет ответа"), vm.parseCommandResponse$hartmobile(1, null));
        assertEquals(new Pair<>(false, "Не поддерживается"),
                vm.parseCommandResponse$hartmobile(1, new HartResponse(1, 64, 0, new byte[0])));
        // Response code 5 on command 17 is reported as needing input data. Code 7 on command 22 is
        // reported as write protection, with more text after that prefix.
        assertEquals(new Pair<>(false, "Нужны входные данные"),
                vm.parseCommandResponse$hartmobile(17, new HartResponse(17, 5, 0, new byte[0])));
        Pair<Boolean, String> refused = vm.parseCommandResponse$hartmobile(22, new HartResponse(22, 7, 0, new byte[0]));
        assertEquals(false, refused.getFirst());
        assertEquals(true, refused.getSecond().startsWith("Ошибка: Защита от записи"));
        // Success with no data to show yields an empty text, not a failure.
        assertEquals(new Pair<>(true, ""), vm.parseCommandResponse$hartmobile(38, new HartResponse(38, 0, 0, new byte[0])));
        // Unit code 7 is shown as bar and the float 0x40200000 as 2.5.
        assertEquals(new Pair<>(true, "2.5 бар"),
                vm.parseCommandResponse$hartmobile(1, new HartResponse(1, 0, 0, bytes(0x07, 0x40, 0x20, 0x00, 0x00))));
        // Command 20's 32-byte long tag is read as plain ASCII, not packed, and its trailing
        // spaces are trimmed.
        assertEquals(new Pair<>(true, "Long Tag: 'FT-7'"),
                vm.parseCommandResponse$hartmobile(20, new HartResponse(20, 0, 0, "FT-7                            ".getBytes())));
        // The two bytes are read big-endian: 0x01 * 256 + 0x02 = 258.
        assertEquals(new Pair<>(true, "Config change counter: 258"),
                vm.parseCommandResponse$hartmobile(38, new HartResponse(38, 0, 0, bytes(0x01, 0x02))));
    }

    @Test
    public void hartAddressIsClampedToZeroToFifteen() {
        MainViewModel vm = model();
        vm.setHartAddress(7);
        assertEquals(7, vm.getState().getValue().getHartAddress());
        // Above the range the address is pinned to 15; below it, to 0.
        vm.setHartAddress(42);
        assertEquals(15, vm.getState().getValue().getHartAddress());
        vm.setHartAddress(-3);
        assertEquals(0, vm.getState().getValue().getHartAddress());
    }
}
