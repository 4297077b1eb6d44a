/*
 * Runs one long scenario on the DD screen of a connected device. Files arrive as picker results
 * that the test supplies. They are stored in the app's dd_files folder, listed in name order,
 * opened and deleted, and their menus are browsed, with command rows answered by HartFieldDevice.
 * PickedFiles answers the app's name query from the URI's last segment. pick registers the bytes
 * with the shadow content resolver and returns the URI as the picker result. The helpers wait on
 * view visibility and titles because parsing and HART exchanges finish on other threads.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DD files imported through the system picker, listed, opened, deleted; their menus browsed and run. */
@RunWith(RobolectricTestRunner.class)
public class DdFilesTest {
    /**
     * Authority under which PickedFiles is registered and from which pick builds its content URIs.
     */
    static final String PICKER = "ru.fenrivik.hartmobile.test.picker";
    private final AppHarness app = new AppHarness();

    /** The picker's provider: tells each file's name; the bytes are registered with the content resolver
     *  (a ParcelFileDescriptor cannot be closed under Robolectric on Java 17). */
    public static class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            // Returns one row whose display name is the last URI segment, so a URI ending in
            // /device.fm8 makes the app see the name device.fm8.
            c.addRow(new Object[] {uri.getLastPathSegment()});
            return c;
        }

        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importedFilesAreListedOpenedDeletedAndTheirMenusBrowsedAndRun() throws Exception {
        // Registering the provider first lets the app's query for the picked file's name reach
        // PickedFiles.
        Robolectric.setupContentProvider(PickedFiles.class, PICKER);
        // Bytes the app stores but does not parse, used to check that an unreadable file is kept
        // byte for byte.
        byte[] binary = {'F', 'M', '8', 0, 1, 2, 3, (byte) 0xFE, 5};
        UiSteps.connected(app);
        openDdScreen();
        // A fresh app has no stored DD files, so the empty hint shows and the list has no rows.
        AppHarness.waitFor("no files", () -> app.view(R.id.tvNoFiles).getVisibility() == View.VISIBLE, 10000);
        assertEquals(new ArrayList<String>(), UiSteps.rows(files()));

        // A binary file is kept but not parsed; opening it says why.
        pick("device.fm8", binary);
        awaitToast("Файл сохранён, но структура не распознана.\nПоддерживаются текстовые DD (.sym, .dd). "
                + "Бинарные (.fm8/.fm6) не поддерживаются.");
        assertEquals(Arrays.asList("device.fm8 | Открыть | Удалить"), UiSteps.rows(files()));
        assertEquals(View.GONE, app.view(R.id.tvNoFiles).getVisibility());
        assertArrayEquals(binary, Files.readAllBytes(stored("device.fm8").toPath()));
        UiSteps.row(files(), 0).findViewById(R.id.btnOpen).performClick();
        awaitToast("Бинарный DD файл (.fm8/.fm6) — чтение структуры недоступно");

        // DD text: stored under a safe name, parsed, opened since no document is open.
        pick("level transmitter.dd", resource("transmitter.dd"));
        awaitToast("Импортировано: level transmitter.dd\n2 меню, 2 переменных");
        // The space in the picked name becomes an underscore in the stored name, so "level
        // transmitter.dd" is kept as level_transmitter.dd.
        assertTrue(stored("level_transmitter.dd").isFile());
        // With no document open, the import opens the new one at its root menu, and the Back
        // button there still offers a way out to the file list.
        awaitMenu("Main");
        assertEquals("level_transmitter.dd  |  mfr: 0026  dev: 01A2", app.text(R.id.tvDocInfo));
        assertEquals(View.VISIBLE, app.view(R.id.btnBack).getVisibility());
        UiSteps.awaitRows(menu(), Arrays.asList("Setup | МЕНЮ >", "Level | DYNAMIC FLOAT | Measured level"));
        // Tapping a variable row only shows its type and class in a toast; tapping a menu row
        // enters that menu.
        UiSteps.tapRow(menu(), 1);
        assertEquals("Level\nТип: FLOAT\nКласс: DYNAMIC", UiSteps.toast());
        UiSteps.tapRow(menu(), 0);
        assertEquals("Setup", app.text(R.id.tvMenuTitle));
        assertEquals(View.VISIBLE, app.view(R.id.btnBack).getVisibility());
        UiSteps.awaitRows(menu(), Arrays.asList("sensor_temp | FLOAT"));
        app.click(R.id.btnBack);
        assertEquals("Main", app.text(R.id.tvMenuTitle));
        assertEquals(View.VISIBLE, app.view(R.id.btnBack).getVisibility());

        // Files are listed in name order (Back from the root menu), deleted and opened from the list.
        app.click(R.id.btnBack);
        awaitFileList(Arrays.asList("device.fm8 | Открыть | Удалить", "level_transmitter.dd | Открыть | Удалить"));
        UiSteps.row(files(), 0).findViewById(R.id.btnDelete).performClick();
        AppHarness.idle();
        assertEquals(Arrays.asList("level_transmitter.dd | Открыть | Удалить"), UiSteps.rows(files()));
        assertFalse(stored("device.fm8").exists());
        UiSteps.row(files(), 0).findViewById(R.id.btnOpen).performClick();
        awaitMenu("Main");

        // A .sym file: its groups, commands read on entering a submenu (writes, dangerous and >255 only labelled).
        reenter();
        awaitFileList(Arrays.asList("level_transmitter.dd | Открыть | Удалить"));
        pick("0099_0064.sym", resource("0099_0064.sym"));
        awaitToast("Импортировано: 0099_0064.sym\n8 меню, 3 переменных");
        awaitMenu("DD: 0099_0064.sym");
        UiSteps.awaitRows(menu(), Arrays.asList("Команды устройства | МЕНЮ >", "Стандартные команды HART | МЕНЮ >",
                "Температура | МЕНЮ >", "Переменные устройства | МЕНЮ >", "Стандартные переменные | МЕНЮ >",
                "Методы устройства | МЕНЮ >"));
        // mark records how many commands HartFieldDevice has seen, so sentSince reports only
        // commands sent after this point.
        int mark = app.device.commands.size();
        enter(1, "Стандартные команды HART");
        // Entering the submenu sends the readable commands in the background. The wait ends when
        // the Cmd 13 row shows the tag.
        AppHarness.waitFor("commands read", () -> UiSteps.rows(menu()).get(1).contains("PT-101"), 15000);
        List<String> rows = UiSteps.rows(menu());
        assertEquals("Read Pv | CMD 1 | 2.5 бар", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Read Tag Descriptor Date | CMD 13 | PT-101"));
        assertEquals(Arrays.asList("Write Message | CMD 17 | Команда записи (нужны данные)",
                "Enter Exit Fixed Pv Current Mode | CMD 40 | Команда записи (нужны данные)",
                "Perform Device Reset | CMD 42 | Не отправляется автоматически"), rows.subList(2, 5));
        // Only Cmd 1 and Cmd 13 were sent. Write commands 17 and 40 need data, and 42 is labelled
        // as not sent automatically.
        assertEquals(Arrays.asList(1, 13), sentSince(mark));

        // Command rows run their commands and show the answers, two tapped at once too (one exchange at a time).
        app.device.pv = 3.75f;
        app.device.tag = "PT-102";
        // The first click is performed without waiting, so the second tap follows before the first
        // answer arrives.
        UiSteps.row(menu(), 0).performClick();
        UiSteps.tapRow(menu(), 1);
        AppHarness.waitFor("command results", () -> UiSteps.rows(menu()).get(0).equals("Read Pv | CMD 1 | 3.75 бар")
                && UiSteps.rows(menu()).get(1).contains("PT-102"), 10000);
        List<Integer> sent = sentSince(mark);
        // Sorting removes any dependence on which exchange ran first. Each command appears twice:
        // once from entering the submenu and once from its tap.
        sent.sort(null);
        assertEquals(Arrays.asList(1, 1, 13, 13), sent);
        // mark moves past these commands, so the next checks see only commands sent later.
        mark = app.device.commands.size();

        app.click(R.id.btnBack);
        assertEquals(View.VISIBLE, app.view(R.id.btnBack).getVisibility());
        enter(0, "Команды устройства");
        AppHarness.waitFor("device commands", () -> UiSteps.rows(menu()).equals(Arrays.asList(
                "Cmd 132 | CMD 132 | Не поддерживается", "Cmd 1000 | CMD 1000 | Расширенная команда (>255)")), 10000);
        // Cmd 132 is sent and answered as unsupported. Cmd 1000 is above 255 and is only labelled,
        // so it never reaches the device.
        assertEquals(Arrays.asList(132), sentSince(mark));

        app.click(R.id.btnBack);
        enter(2, "Температура");
        UiSteps.awaitRows(menu(), Arrays.asList("Device Temperature | DEVICE float"));
        // A variable from a .sym group shows its type and class in the same toast format as DD
        // variables.
        UiSteps.tapRow(menu(), 0);
        assertEquals("Device Temperature\nТип: float\nКласс: DEVICE", UiSteps.toast());
        app.click(R.id.btnBack);
        enter(5, "Методы устройства");
        UiSteps.awaitRows(menu(), Arrays.asList("Zero Trim | МЕТОД"));
        UiSteps.tapRow(menu(), 0);
        // Method rows only report that running methods is not available.
        assertEquals("Метод: Zero Trim\n(выполнение методов пока не реализовано)", UiSteps.toast());

        // Back on the screen with the device connected, the file named 0099_0064 (Metran, type 0x64) opens by itself.
        UiSteps.back(app);
        app.waitForScreen(R.id.deviceFragment);
        app.click(R.id.btnDdMenu);
        app.waitForScreen(R.id.ddMenuFragment);
        awaitMenu("DD: 0099_0064.sym");
        // Opening the file this way sends no commands; the list still ends at the earlier Cmd 132.
        assertEquals(Arrays.asList(132), sentSince(mark));
    }

    private RecyclerView files() {
        return app.view(R.id.recyclerFiles);
    }

    private RecyclerView menu() {
        return app.view(R.id.recyclerMenu);
    }

    /**
     * Opens the DD screen from the device screen and waits for the file list without checking its
     * rows.
     */
    private void openDdScreen() {
        app.click(R.id.btnDdMenu);
        app.waitForScreen(R.id.ddMenuFragment);
        awaitFileList(null);
    }

    /** Leaves the DD screen for the device screen and comes back (no device file stored: the file list shows). */
    private void reenter() {
        UiSteps.back(app);
        app.waitForScreen(R.id.deviceFragment);
        openDdScreen();
    }

    /**
     * Waits until the file list is shown and the menu is hidden. When expected is not null, it
     * then also waits for those rows.
     */
    private void awaitFileList(List<String> expected) {
        AppHarness.waitFor("file list", () -> app.view(R.id.layoutFiles).getVisibility() == View.VISIBLE
                && app.view(R.id.layoutMenu).getVisibility() == View.GONE, 10000);
        if (expected != null) UiSteps.awaitRows(files(), expected);
    }

    /**
     * Waits until the menu layout shows the given title, then checks that the file list is hidden.
     */
    private void awaitMenu(String title) {
        AppHarness.waitFor("menu " + title, () -> app.view(R.id.layoutMenu).getVisibility() == View.VISIBLE
                && app.text(R.id.tvMenuTitle).equals(title), 10000);
        assertEquals(View.GONE, app.view(R.id.layoutFiles).getVisibility());
    }

    /**
     * Taps a menu row and checks that the submenu title and the Back button appear at once,
     * without waiting for background work.
     */
    private void enter(int row, String title) {
        UiSteps.tapRow(menu(), row);
        assertEquals(title, app.text(R.id.tvMenuTitle));
        assertEquals(View.VISIBLE, app.view(R.id.btnBack).getVisibility());
    }

    /** Taps Import and answers the system picker with the file, as a document provider would. */
    private void pick(String name, byte[] content) {
        // The bytes are tied to the URI through the shadow resolver, so opening an input stream on
        // that URI yields them.
        Uri uri = new Uri.Builder().scheme("content").authority(PICKER).appendPath(name).build();
        shadowOf(app.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        app.click(R.id.btnImportDd);
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        // The import button must start an ACTION_GET_CONTENT request. The result delivered back
        // carries the URI as its data.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppHarness.idle();
    }

    private void awaitToast(String text) {
        AppHarness.waitFor("toast " + text, () -> text.equals(UiSteps.toast()), 10000);
    }

    private File stored(String name) {
        // Imported files are kept under dd_files in the app's files directory.
        return new File(app.activity.getFilesDir(), "dd_files/" + name);
    }

    private List<Integer> sentSince(int mark) {
        // The copy is made while holding the list's monitor, because commands are appended to the
        // list while exchanges run.
        synchronized (app.device.commands) {
            return new ArrayList<>(app.device.commands.subList(mark, app.device.commands.size()));
        }
    }

    static byte[] resource(String name) throws IOException {
        // Reads a test resource from the /dd folder on the classpath. A missing resource leaves in
        // null and fails with NullPointerException.
        try (InputStream in = DdFilesTest.class.getResourceAsStream("/dd/" + name)) {
            return in.readAllBytes();
        }
    }
}
