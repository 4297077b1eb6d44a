package ru.fenrivik.hartmobile.dd

// ── Public data model ─────────────────────────────────────────────────────────

data class DdDeviceInfo(
    val manufacturerId: Int = -1,
    val deviceType: Int = -1,
    val deviceRevision: Int = -1
)
