/*
 * Bundles a parsed DD file's device identity with its menus, variables and commands, and derives
 * from them a storage key and display labels for menu items.
 */
package ru.fenrivik.hartmobile.dd

data class DdDocument(
    val fileName: String,
    val deviceInfo: DdDeviceInfo,
    val menus: Map<String, DdMenu>,
    val variables: Map<String, DdVariable>,
    val commands: Map<Int, DdCommand>,
    val rootMenuName: String?
) {
    /** Storage key "%04X_%04X" of manufacturer and device type, or the file name if either is unknown */
    val storageKey: String
        get() = if (deviceInfo.manufacturerId >= 0 && deviceInfo.deviceType >= 0)
            "%04X_%04X".format(deviceInfo.manufacturerId, deviceInfo.deviceType)
        else fileName

    /**
     * Uses the referenced entry's non-blank label first, then the item's own label, then its name,
     * so a Cmd 48 item with neither label shows "Cmd 48"; Method items skip the lookup.
     */
    fun resolveItemLabel(item: DdMenuItem): String = when (item) {
        is DdMenuItem.SubMenu -> menus[item.name]?.label?.takeIf { it.isNotBlank() } ?: item.label.ifBlank { item.name }
        is DdMenuItem.Var     -> variables[item.name]?.label?.takeIf { it.isNotBlank() } ?: item.label.ifBlank { item.name }
        is DdMenuItem.Cmd     -> commands[item.number]?.label?.takeIf { it.isNotBlank() } ?: item.label.ifBlank { "Cmd ${item.number}" }
        is DdMenuItem.Method  -> item.label.ifBlank { item.name }
    }
}
