/*
 * Wraps one decoded HART reply and derives error and status flags from its two status bytes.
 */
package ru.fenrivik.hartmobile.protocol

data class HartResponse(
    val command: Int,
    val status1: Int,
    val status2: Int,
    val data: ByteArray
) {
    val communicationError: Boolean get() = (status1 and 0x80) != 0
    /**
     * When status1 has its top bit set, the byte carries communication error flags instead, so the
     * code reads as 0; status1 0x40 gives code 64.
     */
    val responseCode: Int get() = if (communicationError) 0 else status1 and 0x7F
    /**
     * Codes not listed fall back to a generic label that carries the number.
     */
    val responseCodeName: String get() = when (responseCode) {
        0 -> "OK"
        2 -> "Неверный выбор"
        3 -> "Параметр слишком велик"
        4 -> "Параметр слишком мал"
        5 -> "Мало байтов данных"
        6 -> "Ошибка устройства"
        7 -> "Защита от записи"
        9 -> "Не в рабочем режиме"
        16 -> "Доступ ограничен"
        28 -> "Нет доступа к параметру"
        32 -> "Устройство занято"
        33 -> "Занято + предупреждение"
        64 -> "Команда не реализована"
        else -> "Код ошибки $responseCode"
    }
    val hasError: Boolean get() = responseCode != 0 || communicationError
    val commandNotSupported: Boolean get() = responseCode == 64
    val configurationChanged: Boolean get() = (status2 and 0x40) != 0
    val moreStatusAvailable: Boolean get() = (status2 and 0x10) != 0
}
