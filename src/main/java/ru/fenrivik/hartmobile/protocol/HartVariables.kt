package ru.fenrivik.hartmobile.protocol

/**
 * Значения переменных устройства.
 *
 * Все значения — Float. Коды единиц → строки для UI.
 * Отсутствующие значения остаются null.
 */
data class HartVariables(
    val pv: Float? = null,       // Primary Variable
    val pvUnit: Int? = null,
    val sv: Float? = null,       // Secondary Variable
    val svUnit: Int? = null,
    val tv: Float? = null,       // Tertiary Variable
    val tvUnit: Int? = null,
    val qv: Float? = null,       // Quaternary Variable
    val qvUnit: Int? = null,
    val loopCurrentMa: Float? = null,  // Контурный ток, мА
    val percentRange: Float? = null,   // % диапазона (float)
) {
    /**
     * A null value gives a dash. A null unit code gives an empty unit, so the text keeps a
     * trailing space: 1.5f with no unit gives "1.5000 ".
     */
    private fun formatVar(value: Float?, unitCode: Int?): String {
        if (value == null) return "—"
        val unit = unitCode?.let { HartParser.unitName(it) } ?: ""
        return "%.4f %s".format(value, unit)
    }

    val pvStr get() = formatVar(pv, pvUnit)
    val svStr get() = formatVar(sv, svUnit)
    val tvStr get() = formatVar(tv, tvUnit)
    val qvStr get() = formatVar(qv, qvUnit)
    val currentStr get() = loopCurrentMa?.let { "%.4f мА".format(it) } ?: "—"
    /**
     * "%%" prints a literal percent sign, so 12.5f gives "12.50 %".
     */
    val percentStr get() = percentRange?.let { "%.2f %%".format(it) } ?: "—"
}
