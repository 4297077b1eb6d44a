package ru.fenrivik.hartmobile.dd

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream

/**
 * All files live flat in filesDir/dd_files; names passed in are resolved inside that directory.
 */
object DdManager {

    private const val DIR = "dd_files"

    /**
     * Creates the directory on every access so that listing and writing never fail on a first run.
     */
    private fun ddDir(context: Context): File = File(context.filesDir, DIR).also { it.mkdirs() }

    // ── Filename sanitization ────────────────────────────────────────────────

    private fun sanitizeName(name: String): String =
        name.replace(Regex("[^a-zA-Z0-9._\\-]"), "_")

    // ── Binary detection ─────────────────────────────────────────────────────

    /**
     * Returns true if the file looks like a binary file rather than a readable text file.
     * We read up to the first 64 bytes and check for non-text bytes (ASCII < 0x09 or
     * control characters other than tab/newline/carriage-return).
     */
    fun isBinaryFile(file: File): Boolean {
        // Only the first 64 bytes are checked, so binary content after them is not detected here.
        val buf = ByteArray(64)
        // An unreadable file counts as text, so the caller goes on to readText and lets parse
        // handle the failure.
        val read = try {
            FileInputStream(file).use { s -> s.read(buf) }
        } catch (e: Exception) { return false }
        // When the file is empty, read is -1, the range is empty and the file counts as text.
        return (0 until read).any { i ->
            val v = buf[i].toInt() and 0xFF
            // Tab, LF and CR are allowed; bytes 0x80 and above pass, so UTF-8 text is not
            // rejected.
            v < 0x09 || v == 0x0B || v == 0x0C || (v in 0x0E..0x1F) || v == 0x7F
        }
    }

    // ── File listing / loading ───────────────────────────────────────────────

    fun listFiles(context: Context): List<File> =
        ddDir(context).listFiles()?.sortedBy { it.name } ?: emptyList()

    fun load(context: Context, fileName: String): DdDocument? = try {
        val file = File(ddDir(context), fileName)
        parse(file)
    } catch (e: Exception) { null }

    /**
     * Finds a DD file for the given manufacturer/type and parses it.
     * Priority:
     *   1. File name without extension equal to "%04X_%04X" or "%06X_%04X"
     *   2. Content-based scan of all stored files
     *   3. Bundled DD from assets/dd/ (copied into dd_files)
     */
    fun findForDevice(context: Context, manufacturerId: Int, deviceType: Int): DdDocument? {
        val files = listFiles(context)
        // For example, manufacturer 0x26 and type 0x1A2 give "0026_01A2" here and "000026_01A2"
        // below.
        val exactPrefix  = "%04X_%04X".format(manufacturerId, deviceType)
        val sigidPrefix  = "%06X_%04X".format(manufacturerId, deviceType)

        // 1: file name match (4-hex or 6-hex+4-hex)
        val byName = files.firstOrNull { f ->
            // Strip extension
            val base = f.nameWithoutExtension.uppercase()
            // The comparison ignores case, so "0026_01a2.sym" also matches.
            base == exactPrefix.uppercase() || base == sigidPrefix.uppercase()
        }
        // If the name match fails to parse, the search goes on to the content scan.
        if (byName != null) parse(byName)?.let { return it }

        // 2: content scan
        files.firstNotNullOfOrNull { f ->
            parse(f)?.takeIf {
                // The content scan parses every stored file in name order, which can be slow with
                // many files.
                it.deviceInfo.manufacturerId == manufacturerId &&
                it.deviceInfo.deviceType == deviceType
            }
        }?.let { return it }

        // 3: Bundled asset
        loadFromAssets(context, manufacturerId, deviceType)?.let { return it }

        return null
    }

    /** Tries to find a bundled DD in assets/dd/ named <mid>_<did>.<ext>. */
    private fun loadFromAssets(context: Context, manufacturerId: Int, deviceType: Int): DdDocument? {
        val stem = "%04X_%04X".format(manufacturerId, deviceType)
        // Extensions are tried in this order, and the first one that exists and parses wins.
        for (ext in listOf("sym", "dd", "ddl")) {
            val assetPath = "dd/$stem.$ext"
            try {
                val bytes = context.assets.open(assetPath).use { it.readBytes() }
                // Write to internal storage under the same name
                val dest = File(ddDir(context), "$stem.$ext")
                // This overwrites any stored file of the same name, so the bundled copy replaces a
                // local one.
                dest.writeBytes(bytes)
                parse(dest)?.let { return it }
            } catch (e: Exception) { continue }
        }
        return null
    }

    // ── Import from URI (copied to internal storage) ─────────────────────────

    fun importFromUri(context: Context, uri: Uri, originalName: String): DdDocument? {
        return try {
            val stream = context.contentResolver.openInputStream(uri) ?: return null
            val bytes = stream.use { it.readBytes() }
            // Characters outside letters, digits, dot, underscore and hyphen become "_", keeping
            // the name inside dd_files.
            val dest = File(ddDir(context), sanitizeName(originalName))
            dest.writeBytes(bytes)
            parse(dest)
        } catch (e: Exception) { null }
    }

    // ── Save for device ──────────────────────────────────────────────────────

    fun saveForDevice(
        context: Context,
        source: ByteArray,
        manufacturerId: Int,
        deviceType: Int,
        ext: String = "sym"
    ): DdDocument? {
        return try {
            val name = "%04X_%04X.%s".format(manufacturerId, deviceType, ext)
            val dest = File(ddDir(context), name)
            // This overwrites an existing file for the same device and extension.
            dest.writeBytes(source)
            parse(dest)
        } catch (e: Exception) { null }
    }

    // ── Delete ───────────────────────────────────────────────────────────────

    fun deleteFile(context: Context, fileName: String) {
        // The result of delete is ignored, so a missing file gives no error.
        File(ddDir(context), fileName).delete()
    }

    // ── Parse ────────────────────────────────────────────────────────────────

    /**
     * Format detection: a file is treated as SYM if its name ends with ".sym" or if
     * at least 5 non-blank lines start with a known type keyword as their first token.
     */
    private fun isSymFormat(name: String, content: String): Boolean {
        if (name.endsWith(".sym", ignoreCase = true)) return true
        val typeKeywords = setOf(
            "variable", "command", "menu", "method",
            "member", "array", "record", "collection", "refresh"
        )
        // Blank lines are dropped so they neither count toward nor block the five-line threshold.
        val lines = content.lineSequence().filter { it.isNotBlank() }.toList()
        if (lines.isEmpty()) return false
        val keywordLineCount = lines.count { line ->
            val first = line.trim().split(Regex("\\s+")).firstOrNull() ?: ""
            first in typeKeywords
        }
        // At least five keyword lines are required, so a short file not named .sym falls back to
        // DdParser.
        return keywordLineCount >= 5
    }

    fun parse(file: File): DdDocument? = try {
        // Binary files give null before readText, which would otherwise decode them as text.
        if (isBinaryFile(file)) null
        else {
            val content = file.readText()
            if (isSymFormat(file.name, content)) SymParser.parse(content, file.name)
            else DdParser.parse(content, file.name)
        }
    } catch (e: Exception) { null }
}
