package ru.fenrivik.hartmobile.ui

// ═══════════════════════════════════════════════════════════════════════════════
//  DATA CLASSES
// ═══════════════════════════════════════════════════════════════════════════════

/**
 * Результат сканирования Poll-адреса.
 */
data class PollScanResult(
    val address: Int,
    val deviceId: String,
    val tag: String,
    val manufacturer: String,
)
