/*
 * Holds a command's number, label and response variable names, which default to empty.
 */
package ru.fenrivik.hartmobile.dd

data class DdCommand(
    val number: Int,
    val label: String,
    val responseVars: List<String> = emptyList()
)
