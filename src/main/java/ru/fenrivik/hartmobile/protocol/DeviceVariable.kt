package ru.fenrivik.hartmobile.protocol

/**
 * Переменная устройства из ответа команды 9.
 * Код 250 и NaN означают пустой слот (переменная не поддерживается).
 */
data class DeviceVariable(
    val code: Int,
    val classification: Int,
    val unitCode: Int,
    val value: Float,
    val status: Int,
) {
    val label: String get() = HartParser.STANDARD_VAR_NAMES[code] ?: "Переменная $code"
    val classStr: String get() = HartParser.CLASSIFICATIONS[classification] ?: "класс $classification"
    val unitStr: String get() = HartParser.unitName(unitCode)
    /**
     * The default locale formats the number, so the decimal separator can be a comma; NaN shows a
     * dash without the unit.
     */
    val valueStr: String get() = if (value.isNaN()) "—" else "%.4f %s".format(value, unitStr)
    /**
     * Both checks are needed: a slot counts as empty if either the code is 250 or the value is
     * NaN.
     */
    val isValid: Boolean get() = code != 250 && !value.isNaN()

    fun displayText(): String = "$label: $valueStr"
}
