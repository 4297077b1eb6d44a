package ru.fenrivik.hartmobile.dd

/**
 * DD menu definition.
 */
data class DdMenu(
    val name: String,
    val label: String,
    val items: List<DdMenuItem>
)
