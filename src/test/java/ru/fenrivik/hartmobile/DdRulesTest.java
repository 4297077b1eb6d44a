package ru.fenrivik.hartmobile;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.fenrivik.hartmobile.dd.DdDocument;
import ru.fenrivik.hartmobile.dd.DdManager;
import ru.fenrivik.hartmobile.dd.DdMenuItem;
import ru.fenrivik.hartmobile.dd.DdParser;
import ru.fenrivik.hartmobile.dd.DdVariable;
import ru.fenrivik.hartmobile.dd.SymParser;

/** Rules the DD screen stands on: the two parsers' structure, format detection and storage names. Plain JUnit. */
public class DdRulesTest {
    /**
     * Each test gets its own folder, which is removed afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void symFileGroupsCommandsVariablesAndMethodsIntoRootSubmenus() throws Exception {
        DdDocument doc = SymParser.INSTANCE.parse(new String(DdFilesTest.resource("0099_0064.sym"), UTF_8), "dev.sym");
        assertEquals("_root", doc.getRootMenuName());
        // The synthetic root's label is "DD: " plus the file name given to parse.
        assertEquals("DD: dev.sym", doc.getMenus().get("_root").getLabel());
        // The six root groups appear in this fixed order.
        assertEquals(Arrays.asList("_device_commands", "_standard_commands", "_temperature_vars", "_device_variables",
                "_standard_variables", "_device_methods"), names(doc, "_root"));
        assertEquals(Arrays.asList("132 Cmd 132", "1000 Cmd 1000"), names(doc, "_device_commands"));
        // unknown_name resolves to no number and is dropped; the rest sorted by number
        assertEquals(Arrays.asList("1 Read Pv", "13 Read Tag Descriptor Date", "17 Write Message",
                "40 Enter Exit Fixed Pv Current Mode", "42 Perform Device Reset"), names(doc, "_standard_commands"));
        // device_temperature goes to its own temperature group, not to the device variables.
        assertEquals(Collections.singletonList("device_temperature"), names(doc, "_temperature_vars"));
        assertEquals(Collections.singletonList("pressureOffset"), names(doc, "_device_variables"));
        assertEquals(Collections.singletonList("tag"), names(doc, "_standard_variables"));
        assertEquals(Collections.singletonList("zero_trim"), names(doc, "_device_methods"));   // std_reset is standard
        // A .sym variable keeps its type and class as written and has an empty help text.
        assertEquals(new DdVariable("pressureOffset", "Pressure Offset", "float", "DEVICE", ""), doc.getVariables().get("pressureOffset"));
        assertEquals("STANDARD", doc.getVariables().get("tag").getClassDd());
        assertEquals("dev.sym", doc.getStorageKey());   // a .sym names no device

        // Empty input still yields a root menu, with no items.
        DdDocument empty = SymParser.INSTANCE.parse("", "empty.sym");
        assertEquals(Collections.singleton("_root"), empty.getMenus().keySet());
        assertEquals(Collections.emptyList(), names(empty, "_root"));
    }

    @Test
    public void ddTextGivesDeviceDefinitionMenusVariablesAndCommands() throws Exception {
        DdDocument doc = DdParser.parse(new String(DdFilesTest.resource("transmitter.dd"), UTF_8), "t.dd");
        // Manufacturer 0x26, type 0x1A2 and revision 3 are taken from the DD text's device
        // definition.
        assertEquals(Arrays.asList(0x26, 0x1A2, 3), Arrays.asList(doc.getDeviceInfo().getManufacturerId(),
                doc.getDeviceInfo().getDeviceType(), doc.getDeviceInfo().getDeviceRevision()));
        // The key is four-digit upper-case hex manufacturer and type, joined by an underscore:
        // 0x26 and 0x1A2 give "0026_01A2".
        assertEquals("0026_01A2", doc.getStorageKey());
        assertEquals("main_menu", doc.getRootMenuName());
        assertEquals("Main", doc.getMenus().get("main_menu").getLabel());
        assertEquals(Arrays.asList("setup_menu", "level_value"), names(doc, "main_menu"));
        assertEquals(Collections.singletonList("sensor_temp"), names(doc, "setup_menu"));
        assertEquals(new DdVariable("level_value", "Level", "FLOAT", "DYNAMIC", "Measured level"), doc.getVariables().get("level_value"));
        assertEquals("sensor_temp", doc.getVariables().get("sensor_temp").getLabel());   // blank label: the name
        assertEquals("Read level", doc.getCommands().get(1).getLabel());
        assertEquals(Collections.singletonList("level_value"), doc.getCommands().get(1).getResponseVars());
        // A command without a label is named "Команда " plus its number.
        assertEquals("Команда 140", doc.getCommands().get(140).getLabel());
        assertEquals(Collections.singletonList("sensor_temp"), doc.getCommands().get(140).getResponseVars());
    }

    @Test
    public void formatIsTakenFromNameKeywordLinesOrBinaryBytes() throws Exception {
        // The blank line is not counted; five lines start with variable, command, menu or method.
        String fiveKeywordLines = "variable a x\nvariable b x\n\ncommand read_pv\nmenu m\nmethod go x\n";
        // Five keyword lines make any name a .sym; four leave it DD text (no MENU block: no root).
        assertEquals("_root", DdManager.INSTANCE.parse(file("dd.txt", fiveKeywordLines.getBytes(UTF_8))).getRootMenuName());
        DdDocument four = DdManager.INSTANCE.parse(file("four.txt", "variable a x\ncommand read_pv\nmenu m\nmethod go x\n".getBytes(UTF_8)));
        // DD text with no MENU block has no root and no menus.
        assertNull(four.getRootMenuName());
        assertEquals(Collections.emptySet(), four.getMenus().keySet());
        // The .sym name alone is enough.
        assertEquals("_root", DdManager.INSTANCE.parse(file("one.sym", "command read_pv\n".getBytes(UTF_8))).getRootMenuName());
        // Control bytes in the first 64 make it binary; bytes from 0x80 (UTF-8 text) do not.
        assertNull(DdManager.INSTANCE.parse(file("device.fm8", new byte[] {'D', 'D', 0x01, 'x'})));
        // Cyrillic UTF-8 bytes are all 0x80 or above, so the file stays text and the label is
        // decoded as UTF-8.
        DdDocument cyrillic = DdManager.INSTANCE.parse(file("ru.dd",
                "MENU root { LABEL \"Главное\"; }".getBytes(UTF_8)));
        assertEquals("Главное", cyrillic.getMenus().get("root").getLabel());
    }

    @Test
    public void storedFilesAreNamedAndFoundByManufacturerAndDeviceType() throws Exception {
        File filesDir = tmp.newFolder("files");
        // Only getFilesDir is supplied, so the storage calls here must need nothing else from the
        // context.
        ContextWrapper context = new ContextWrapper(null) {
            @Override public File getFilesDir() { return filesDir; }
        };
        byte[] sym = "command read_pv\n".getBytes(UTF_8);
        // Saved as dd_files/MMMM_TTTT.ext in four-digit hex: 0x99 and 0x64 give 0099_0064.sym.
        assertNotNull(DdManager.INSTANCE.saveForDevice(context, sym, 0x99, 0x64, "sym"));
        assertArrayEquals(sym, Files.readAllBytes(new File(filesDir, "dd_files/0099_0064.sym").toPath()));

        // 6-hex manufacturer names match too, in any case.
        Files.write(new File(filesDir, "dd_files/0060aa_01b2.sym").toPath(), "menu m\n".getBytes(UTF_8));
        // 0x60AA takes six digits, 0060aa, and the lower-case 01b2 still matches 0x1B2.
        assertEquals("0060aa_01b2.sym", DdManager.INSTANCE.findForDevice(context, 0x60AA, 0x1B2).getFileName());
        // Else a DD text declaring the device, whatever its name.
        Files.write(new File(filesDir, "dd_files/level.dd").toPath(), DdFilesTest.resource("transmitter.dd"));
        // No name matches 0026_01A2, so the file is found by the device it declares.
        assertEquals("level.dd", DdManager.INSTANCE.findForDevice(context, 0x26, 0x1A2).getFileName());
        // A different type (0x1A3) finds nothing.
        assertNull(DdManager.INSTANCE.findForDevice(context, 0x26, 0x1A3));
        // listFiles returns the stored files in name order.
        assertEquals(Arrays.asList("0060aa_01b2.sym", "0099_0064.sym", "level.dd"), fileNames(context));
    }

    private File file(String name, byte[] content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    private static List<String> fileNames(ContextWrapper context) {
        List<String> out = new ArrayList<>();
        for (File f : DdManager.INSTANCE.listFiles(context)) out.add(f.getName());
        return out;
    }

    /** The items of a menu: submenu, variable and method names, "number label" for commands. */
    private static List<String> names(DdDocument doc, String menu) {
        List<String> out = new ArrayList<>();
        for (DdMenuItem item : doc.getMenus().get(menu).getItems()) {
            if (item instanceof DdMenuItem.SubMenu) out.add(((DdMenuItem.SubMenu) item).getName());
            else if (item instanceof DdMenuItem.Var) out.add(((DdMenuItem.Var) item).getName());
            else if (item instanceof DdMenuItem.Method) out.add(((DdMenuItem.Method) item).getName());
            else out.add(((DdMenuItem.Cmd) item).getNumber() + " " + ((DdMenuItem.Cmd) item).getLabel());
        }
        return out;
    }
}
