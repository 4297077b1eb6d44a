/*
 * Turns a whitespace-separated symbol listing into a DdDocument. Each line gives a keyword, a
 * name, a third field and a free fourth field; text in the first parentheses of the fourth field
 * marks an entry as standard when it starts with "std". Variables, menus, methods and commands are
 * collected first, with command names resolved to numbers through the cmdN pattern or the fixed
 * name table. Synthetic submenus are then grouped by category under a "_root" menu.
 */
package ru.fenrivik.hartmobile.dd

object SymParser {

    // ── Стандартные команды HART ──────────────────────────────────────────────
    private val STANDARD_COMMAND_NUMBERS = mapOf(
        "read_unique_identifier" to 0,
        "read_pv" to 1,
        "read_pv_current_and_percent_range" to 2,
        "read_dynamic_variables_and_pv_current" to 3,
        "write_polling_address" to 6,
        "read_loop_configuration" to 7,
        "read_dynamic_variable_classification" to 8,
        "read_device_variables" to 9,
        "read_unique_identifier_with_tag" to 11,
        "read_message" to 12,
        "read_tag_descriptor_date" to 13,
        "read_pv_sensor_info" to 14,
        "read_pv_output_info" to 15,
        "read_final_assembly_number" to 16,
        "write_message" to 17,
        "write_tag_descriptor_date" to 18,
        "write_final_assembly_number" to 19,
        "read_long_tag" to 20,
        "read_unique_identifier_with_long_tag" to 21,
        "write_long_tag" to 22,
        "reset_configuration_change_flag" to 38,
        "enter_exit_fixed_pv_current_mode" to 40,
        "perform_device_reset" to 42,
        "set_pv_upper_range_value" to 43,
        "set_pv_lower_range_value" to 44,
        "trim_pv_current_dac_zero" to 45,
        "trim_pv_current_dac_gain" to 46,
        "write_pv_range_values" to 35,
        "write_pv_damping_value" to 34,
        "read_device_variables_and_status" to 9,
        "write_device_variable_trim_point" to 44,
        "reset_device_variable_trim" to 45,
        "read_device_variable_trim_point" to 44,
        "read_device_variable_information" to 54,
        "read_device_variable_trim_guidelines" to 53,
        "write_device_variable" to 51,
        "read_additional_device_status" to 48,
        "write_number_of_response_preambles" to 59
    )

    /**
     * Command numbers here are treated as writes elsewhere; the reads 9 and 54 of the map above
     * are not among them.
     */
    val WRITE_COMMANDS = setOf(6, 17, 18, 19, 22, 34, 35, 40, 42, 43, 44, 45, 46, 51, 59)
    /**
     * Holds only 42, which the table above maps to perform_device_reset.
     */
    val DANGEROUS_COMMANDS = setOf(42)

    /**
     * Example: "read_pv" becomes "Read Pv", and "tempValue" becomes "Temp Value" through the
     * lowercase-uppercase split. Runs of spaces yield empty words that pass through unchanged, and
     * the final trim drops edge spaces, so "_x" becomes "X".
     */
    private fun humanize(name: String): String {
        // "cmd132" → "Cmd 132"
        val cmdRegex = Regex("^cmd(\\d+)$")
        cmdRegex.find(name)?.let {
            return "Cmd ${it.groupValues[1]}"
        }
        return name
            .replace('_', ' ')
            .replace(Regex("([a-z])([A-Z])")) { "${it.groupValues[1]} ${it.groupValues[2]}" }
            .split(" ")
            .joinToString(" ") { word ->
                word.replaceFirstChar { it.uppercase() }
            }
            .trim()
    }

    /**
     * "cmd132" gives 132, "read_pv" gives 1 through the table, and an unknown name gives -1, which
     * parse uses to skip the line. A digit run too large for Int makes toInt throw.
     */
    private fun resolveCommandNumber(name: String): Int {
        val cmdRegex = Regex("^cmd(\\d+)$")
        cmdRegex.find(name)?.let {
            return it.groupValues[1].toInt()
        }
        return STANDARD_COMMAND_NUMBERS[name] ?: -1
    }

    // ── Основной парсер ───────────────────────────────────────────────────────
    fun parse(source: String, fileName: String): DdDocument {
        val variables = mutableMapOf<String, DdVariable>()
        val commands  = mutableMapOf<Int, DdCommand>()
        val menus     = mutableMapOf<String, DdMenu>()
        val methods   = mutableListOf<DdMethod>()

        // lines() splits on \n, \r\n and \r alike, and trim removes any leftover padding.
        for (rawLine in source.lines()) {
            val line = rawLine.trim()
            if (line.isBlank()) continue

            // Разбиваем на части (макс 4 поля)
            val parts = line.split(Regex("\\s+"), limit = 4)
            // A lone keyword with no name is ignored.
            if (parts.size < 2) continue

            val keyword = parts[0]
            val name    = parts[1]
            val flags   = parts.getOrElse(2) { "" }
            // With limit 4, the fourth field keeps the rest of the line, spaces included. For
            // example, "variable t float x (std_a) y" gives dim "x (std_a) y", and the regex below
            // extracts "std_a".
            val dim     = parts.getOrElse(3) { "" }

            // Извлекаем identifyObject из скобок в четвёртом поле
            val identifyObject = Regex("\\(([^)]+)\\)").find(dim)?.groupValues?.get(1) ?: ""

            // Lines with any other keyword are dropped.
            when (keyword) {
                "variable" -> {
                    val label = humanize(name)
                    // An empty identifyObject, meaning no parentheses, yields DEVICE.
                    val classDd = if (identifyObject.startsWith("std")) "STANDARD" else "DEVICE"
                    // A repeated variable name overwrites the earlier entry. The third field is
                    // stored as type.
                    variables[name] = DdVariable(
                        name = name,
                        label = label,
                        type = flags,
                        classDd = classDd,
                        help = ""
                    )
                }
                "method" -> {
                    val label = humanize(name)
                    val isStandard = identifyObject.startsWith("std")
                    // Unlike the maps, this list keeps duplicate method names.
                    methods.add(DdMethod(name, label, isStandard))
                }
                "menu" -> {
                    val label = humanize(name)
                    // Parsed menus start with no items. A parsed menu whose name matches a
                    // synthetic one below is replaced.
                    menus[name] = DdMenu(name, label, emptyList())
                }
                "command" -> {
                    val cmdNum = resolveCommandNumber(name)
                    // continue moves on to the next source line.
                    if (cmdNum < 0) continue
                    val label = humanize(name)
                    // Several table names share a number, for example 44 and 45, so a later
                    // command with the same number replaces the earlier label.
                    commands[cmdNum] = DdCommand(cmdNum, label, emptyList())
                }
            }
        }

        // ── Строим меню ───────────────────────────────────────────────────────
        val rootItems = mutableListOf<DdMenuItem>()

        // Кастомные команды (cmd >= 128)
        val customCmds = commands.filterKeys { it >= 128 }.toSortedMap()
        // Numbers 128 and above go here and the rest go into the standard group. Both are sorted
        // ascending. Root entries keep the order in which these blocks run.
        if (customCmds.isNotEmpty()) {
            val sub = "_device_commands"
            menus[sub] = DdMenu(
                sub, "Команды устройства",
                customCmds.map { (num, cmd) -> DdMenuItem.Cmd(num, cmd.label) }
            )
            rootItems.add(DdMenuItem.SubMenu(sub, "Команды устройства"))
        }

        // Стандартные команды
        val stdCmds = commands.filterKeys { it < 128 }.toSortedMap()
        if (stdCmds.isNotEmpty()) {
            val sub = "_standard_commands"
            menus[sub] = DdMenu(
                sub, "Стандартные команды HART",
                stdCmds.map { (num, cmd) -> DdMenuItem.Cmd(num, cmd.label) }
            )
            rootItems.add(DdMenuItem.SubMenu(sub, "Стандартные команды HART"))
        }

        // Температурные переменные
        val tempVars = variables.filter { "temperature" in it.key }
        // The match is a substring of the key in either class. A STANDARD temperature variable
        // therefore also appears under standard variables, while a DEVICE one appears only here.
        if (tempVars.isNotEmpty()) {
            val sub = "_temperature_vars"
            menus[sub] = DdMenu(
                sub, "Температура",
                tempVars.map { (name, v) -> DdMenuItem.Var(name, v.label) }
            )
            rootItems.add(DdMenuItem.SubMenu(sub, "Температура"))
        }

        // Устройственные переменные (не temperature)
        val deviceVars = variables.filter { (key, v) -> v.classDd == "DEVICE" && "temperature" !in key }
        if (deviceVars.isNotEmpty()) {
            val sub = "_device_variables"
            menus[sub] = DdMenu(
                sub, "Переменные устройства",
                deviceVars.map { (name, v) -> DdMenuItem.Var(name, v.label) }
            )
            rootItems.add(DdMenuItem.SubMenu(sub, "Переменные устройства"))
        }

        // Стандартные переменные
        val stdVars = variables.filter { (_, v) -> v.classDd == "STANDARD" }
        if (stdVars.isNotEmpty()) {
            val sub = "_standard_variables"
            menus[sub] = DdMenu(
                sub, "Стандартные переменные",
                stdVars.map { (name, v) -> DdMenuItem.Var(name, v.label) }
            )
            rootItems.add(DdMenuItem.SubMenu(sub, "Стандартные переменные"))
        }

        // Кастомные методы
        val customMethods = methods.filter { !it.isStandard }
        // Standard methods are placed in no menu.
        if (customMethods.isNotEmpty()) {
            val sub = "_device_methods"
            menus[sub] = DdMenu(
                sub, "Методы устройства",
                customMethods.map { DdMenuItem.Method(it.name, it.label) }
            )
            rootItems.add(DdMenuItem.SubMenu(sub, "Методы устройства"))
        }

        val root = DdMenu("_root", "DD: $fileName", rootItems)
        // Set last, so it overrides any parsed menu named "_root".
        menus["_root"] = root

        // The methods list is not passed to the document; methods reach it only through the
        // "_device_methods" menu.
        return DdDocument(
            fileName = fileName,
            deviceInfo = DdDeviceInfo(),
            menus = menus,
            variables = variables,
            commands = commands,
            rootMenuName = "_root"
        )
    }
}
