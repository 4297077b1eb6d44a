package ru.fenrivik.hartmobile.dd

/**
 * DD-method.
 */
data class DdMethod(
    val name: String,
    val label: String,
    val isStandard: Boolean = false
)
