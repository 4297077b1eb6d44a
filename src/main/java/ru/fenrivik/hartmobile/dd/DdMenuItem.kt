package ru.fenrivik.hartmobile.dd

/**
 * An item of a DD menu.
 */
sealed class DdMenuItem {
    /** Reference to a device variable by name. */
    data class Var(val name: String, var label: String = "") : DdMenuItem()

    /** Reference to a command by number. */
    data class Cmd(val number: Int, val label: String = "") : DdMenuItem()

    /** Reference to a DD-method by name. */
    data class Method(val name: String, val label: String = "") : DdMenuItem()

    /** Reference to a nested DD menu. */
    data class SubMenu(val name: String, var label: String = "") : DdMenuItem()
}
