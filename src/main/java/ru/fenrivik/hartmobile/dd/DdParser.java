/*
 * Turns DD source text into a DdDocument in three passes: comments are stripped, the remaining
 * text is split into a flat token stream, and a top-level loop dispatches on each keyword to a
 * block parser. Every block parser consumes tokens from the shared TokenStream up to the brace
 * that balances its opening one, leaving the stream just after its block so the next keyword can
 * be read. Values inside blocks are read by small helpers that skip stray ';' tokens. When input
 * is missing or malformed they fall back to -1, an empty string or a default name. Keywords are
 * matched case-insensitively.
 */
package ru.fenrivik.hartmobile.dd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Parses DD source text and builds a {@link DdDocument}. The parser is generic (works for any device)
 * and only extracts the structural blocks {@code VARIABLE}, {@code MENU}, {@code COMMAND} and
 * {@code DEVICE_DEFINITION} (+ labels, types and help).
 *
 * <p>The grammar is simplified: only structural declarations are parsed. The tokenizer handles
 * strings, numbers, braces, commas and semicolons; unrelated constructs are skipped until the
 * terminator.</p>
 */
public final class DdParser {
    /**
     * Holds no state, since every method is static.
     */
    public static final DdParser INSTANCE = new DdParser();

    private DdParser() {}

    /** Parses the DD text. */
    public static final DdDocument parse(String source, String fileName) {
        // Comments are removed first so that words inside them never reach the tokenizer and get
        // read as keywords.
        String clean = removeComments(source);
        TokenStream tokens = tokenize(clean);
        return parseDocument(tokens, fileName);
    }

    // ---- Comment removal: /* ... */ and -- till end of line

    private static String removeComments(String src) {
        StringBuilder out = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            // A block comment is removed together with both delimiters; a '--' comment is removed
            // up to, but not including, its newline, which survives as whitespace.
            if (i + 1 < src.length() && src.charAt(i) == '/' && src.charAt(i + 1) == '*') {
                i += 2;
                while (i + 1 < src.length() && !(src.charAt(i) == '*' && src.charAt(i + 1) == '/')) i++;
                i += 2;
            } else if (i + 1 < src.length() && src.charAt(i) == '-' && src.charAt(i + 1) == '-') {
                while (i < src.length() && src.charAt(i) != '\n') i++;
            } else {
                out.append(src.charAt(i++));
            }
        }
        return out.toString();
    }

    // ---- Tokenizer: words/identifiers, numbers, strings "..." (kept with quotes), { } ; ,

    private static TokenStream tokenize(String src) {
        TokenStream ts = new TokenStream();
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // Both checks are needed because isWhitespace misses non-breaking spaces, which
            // isSpaceChar catches.
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                i++;
            } else if (c == '"') {
                // String literals keep their quotes so nextString can recognise them; for example,
                // label "Flow"; yields the tokens label, "Flow" with quotes, and ;.
                int start = i + 1;
                i++;
                while (i < src.length() && src.charAt(i) != '"') {
                    // A backslash skips the following character, so an escaped quote does not end
                    // the literal; escapes stay in the text unchanged.
                    if (src.charAt(i) == '\\') i++;
                    i++;
                }
                // For an unterminated literal i reaches the end and the token holds everything
                // after the opening quote; the i++ below then ends the loop.
                ts.add("\"" + src.substring(start, i) + "\"");
                i++;
            } else if (c == '{' || c == '}' || c == ';' || c == ',') {
                ts.add(String.valueOf(c));
                i++;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == '+') {
                int start = i;
                while (i < src.length() && (Character.isLetterOrDigit(src.charAt(i)) || src.charAt(i) == '_'
                        || src.charAt(i) == '.' || src.charAt(i) == 'x' || src.charAt(i) == 'X')) i++;
                if (i == start) {
                    i++; // защита от бесконечного цикла на неизвестном символе
                } else {
                    ts.add(src.substring(start, i));
                }
            } else {
                i++; // неизвестный символ (например, скобку выражения) пропускаем
            }
        }
        return ts;
    }

    // ---- Парсинг документа

    private static DdDocument parseDocument(TokenStream ts, String fileName) {
        // all fields take their default values
        DdDeviceInfo deviceInfo = new DdDeviceInfo(-1, -1, -1);
        // LinkedHashMaps keep declaration order; a later declaration with the same name or number
        // replaces the value but keeps the first one's position.
        Map<String, DdMenu> menus = new LinkedHashMap<>();
        Map<String, DdVariable> variables = new LinkedHashMap<>();
        Map<Integer, DdCommand> commands = new LinkedHashMap<>();
        // Stays as the first MENU parsed, even if a later menu of the same name replaces it; it is
        // null when the text declares no menu.
        String firstMenu = null;

        while (!ts.isEmpty()) {
            // The keyword is consumed before dispatch, so each block parser starts at the token
            // after it.
            switch (((String) ts.next()).toUpperCase(Locale.ROOT)) {
                case "DEVICE_DEFINITION":
                    deviceInfo = parseDeviceDefinition(ts);
                    break;
                case "VARIABLE": {
                    DdVariable v = parseVariable(ts);
                    variables.put(v.getName(), v);
                    break;
                }
                case "MENU": {
                    DdMenu m = parseMenu(ts);
                    menus.put(m.getName(), m);
                    if (firstMenu == null) firstMenu = m.getName();
                    break;
                }
                case "COMMAND": {
                    DdCommand c = parseCommand(ts);
                    commands.put(c.getNumber(), c);
                    break;
                }
                default:
                    // Any other token, stray braces included, is taken as the start of an
                    // unrecognised construct and skipped.
                    skipToSemicolonOrBlock(ts);
                    break;
            }
        }
        return new DdDocument(fileName, deviceInfo, menus, variables, commands, firstMenu);
    }

    private static DdDeviceInfo parseDeviceDefinition(TokenStream ts) {
        expectBrace(ts, "{");
        // -1 stays for any field the block does not set or whose value is not a valid integer.
        int manufacturer = -1;
        int deviceType = -1;
        int deviceRevision = -1;
        // Counts the brace expectBrace just consumed; nested blocks raise depth, so only the
        // matching closing brace ends the loop.
        int depth = 1;
        while (!ts.isEmpty() && depth > 0) {
            String t = (String) ts.next();
            if ("{".equals(t)) {
                depth++;
            } else if ("}".equals(t)) {
                depth--;
            } else if (StringsKt.equals(t, "manufacturer", true)) {
                // For example, manufacturer 0x1A stores 26, and manufacturer 26 stores 26 as well.
                manufacturer = nextInt(ts);
            } else if (StringsKt.equals(t, "device_type", true)) {
                deviceType = nextInt(ts);
            } else if (StringsKt.equals(t, "device_revision", true)) {
                deviceRevision = nextInt(ts);
            }
        }
        return new DdDeviceInfo(manufacturer, deviceType, deviceRevision);
    }

    private static DdVariable parseVariable(TokenStream ts) {
        String nameToken = (String) ts.nextOrNull();
        String name = nameToken == null ? "unknown" : nameToken;
        expectBrace(ts, "{");
        String label = "";
        String type = "";
        String vclass = "";
        String help = "";
        int depth = 1;
        while (!ts.isEmpty() && depth > 0) {
            String t = (String) ts.next();
            if ("{".equals(t)) {
                depth++;
            } else if ("}".equals(t)) {
                depth--;
            } else if (StringsKt.equals(t, "label", true)) {
                label = nextString(ts);
            } else if (StringsKt.equals(t, "type", true)) {
                // type and class take the next raw token as it is, so a bare word is kept plain
                // while a quoted value keeps its quotes.
                type = (String) ts.nextOrNull();
                if (type == null) type = "";
            } else if (StringsKt.equals(t, "class", true)) {
                vclass = (String) ts.nextOrNull();
                if (vclass == null) vclass = "";
            } else if (StringsKt.equals(t, "help", true)) {
                help = nextString(ts);
            }
        }
        // A blank or absent label falls back to the variable's name.
        return new DdVariable(name, StringsKt.isBlank(label) ? name : label, type, vclass, help);
    }

    private static DdMenu parseMenu(TokenStream ts) {
        String name = (String) ts.nextOrNull();
        if (name == null) name = "menu";
        expectBrace(ts, "{");
        String label = "";
        ArrayList<DdMenuItem> items = new ArrayList<>();
        int depth = 1;
        while (!ts.isEmpty() && depth > 0) {
            String t = (String) ts.next();
            if ("{".equals(t)) {
                depth++;
            } else if ("}".equals(t)) {
                depth--;
            } else if (StringsKt.equals(t, "label", true)) {
                label = nextString(ts);
            } else if (StringsKt.equals(t, "items", true)) {
                // Only an items keyword directly followed by '{' is read; otherwise nothing is
                // consumed here and the outer loop goes on.
                if ("{".equals(ts.peekOrNull())) {
                    ts.next();
                    int d2 = 1;
                    while (!ts.isEmpty() && d2 > 0) {
                        String it = (String) ts.next();
                        if ("{".equals(it)) {
                            d2++;
                        } else if ("}".equals(it)) {
                            d2--;
                        } else if (StringsKt.equals(it, "MENU", true)) {
                            String next = (String) ts.nextOrNull();
                            String target = next == null ? "" : StringsKt.substringBefore(next, ';', next);
                            items.add(new DdMenuItem.SubMenu(target, ""));
                        } else if (StringsKt.equals(it, "VARIABLE", true)) {
                            String next = (String) ts.nextOrNull();
                            String target = next == null ? "" : StringsKt.substringBefore(next, ';', next);
                            items.add(new DdMenuItem.Var(target, ""));
                        }
                    }
                }
            }
        }
        // As with variables, a blank label becomes the menu's name.
        return new DdMenu(name, StringsKt.isBlank(label) ? name : label, items);
    }

    private static DdCommand parseCommand(TokenStream ts) {
        String numToken = (String) ts.nextOrNull();
        // The number is read as decimal only, so a missing token or one such as 0x10 gives 0.
        Integer parsed = StringsKt.toIntOrNull(numToken == null ? "0" : numToken, 10);
        int number = parsed != null ? parsed : 0;
        expectBrace(ts, "{");
        String label = "";
        ArrayList<String> vars = new ArrayList<>();
        int depth = 1;
        while (!ts.isEmpty() && depth > 0) {
            String t = (String) ts.next();
            if ("{".equals(t)) {
                depth++;
            } else if ("}".equals(t)) {
                depth--;
            } else if (StringsKt.equals(t, "label", true)) {
                label = nextString(ts);
            } else if (StringsKt.equals(t, "response", true) || StringsKt.equals(t, "request", true)) {
                // blocks response/request — extract the assigned variables
                if ("{".equals(ts.peekOrNull())) {
                    // Variables from request and response blocks go into one list in the order
                    // they appear, with duplicates kept.
                    ts.next();
                    int d2 = 1;
                    while (!ts.isEmpty() && d2 > 0) {
                        String it = (String) ts.next();
                        if ("{".equals(it)) {
                            d2++;
                        } else if ("}".equals(it)) {
                            d2--;
                        } else if (StringsKt.equals(it, "VARIABLE", true)) {
                            String next = (String) ts.nextOrNull();
                            vars.add(next == null ? "" : StringsKt.substringBefore(next, ';', next));
                        }
                    }
                }
            }
        }
        // A blank label becomes a fixed prefix followed by the number, so command 3 gets a label
        // ending in 3.
        return new DdCommand(number, StringsKt.isBlank(label) ? "Команда " + number : label, vars);
    }

    // ---- Helpers

    /** Пропускает токены, пока не встретит ожидаемую скобку, и забирает ее. */
    private static void expectBrace(TokenStream ts, String brace) {
        while (!ts.isEmpty() && !brace.equals(ts.peek())) ts.next();
        // If the brace never appears, every remaining token has been consumed, so the caller's
        // depth loop does not run at all.
        if (brace.equals(ts.peekOrNull())) ts.next();
    }

    /** Берет следующий целочисленный литерал (игнорирует возможный разделитель ';'). */
    private static int nextInt(TokenStream ts) {
        // отбрасываем возможные ; перед значением
        while (!ts.isEmpty() && ";".equals(ts.peek())) ts.next();
        // Gives -1 when the stream is exhausted or the token is not a number.
        String t = (String) ts.nextOrNull();
        if (t == null) return -1;
        Integer value;
        // A 0x or 0X prefix selects base 16, so 0x1F gives 31; anything else is parsed as base 10,
        // so 31 gives 31 and 1F gives -1.
        if (StringsKt.regionMatches(t, 0, "0x", 0, 2, true)) {
            value = StringsKt.toIntOrNull(t.substring(2), 16);
        } else {
            value = StringsKt.toIntOrNull(t, 10);
        }
        return value != null ? value : -1;
    }

    /** Берет следующий строковый литерал (она уже в кавычках — снимаем их). */
    private static String nextString(TokenStream ts) {
        while (!ts.isEmpty() && ";".equals(ts.peek())) ts.next();
        // An exhausted stream gives an empty string, and an unquoted token, such as a bare
        // identifier, is returned unchanged; a quoted one loses one pair of quotes.
        String t = (String) ts.nextOrNull();
        if (t == null) return "";
        if (StringsKt.startsWith(t, "\"", false) && StringsKt.endsWith(t, "\"", false)) {
            t = t.substring(1, t.length() - 1);
        }
        return t;
    }

    /** Пропускает до конца текущего выражения/блока (по ';' или по сбалансированным скобкам). */
    private static void skipToSemicolonOrBlock(TokenStream ts) {
        // With '{' next, the whole balanced block is skipped, nested braces included.
        if ("{".equals(ts.peekOrNull())) {
            ts.next();
            int depth = 1;
            while (!ts.isEmpty() && depth > 0) {
                String t = (String) ts.next();
                if ("{".equals(t)) {
                    depth++;
                } else if ("}".equals(t)) {
                    depth--;
                }
            }
        } else {
            while (!ts.isEmpty() && !";".equals(ts.peek()) && !"{".equals(ts.peek()) && !"}".equals(ts.peek())) ts.next();
            // Otherwise skipping stops before ';', '{' or '}' and only a ';' is consumed; for
            // example, after IMPORT the tokens a and ; of IMPORT a; are both dropped, while a
            // brace is left for the top-level loop.
            if (";".equals(ts.peekOrNull())) ts.next();
        }
    }
}
