package ru.fenrivik.hartmobile.dd

/**
 * DD variable.
 */
data class DdVariable(
    val name: String,
    val label: String,
    val type: String = "",
    val classDd: String = "",
    val help: String = ""
)
