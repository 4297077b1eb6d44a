package ru.fenrivik.hartmobile.ui

/** Режим фиксированного тока (Cmd 40). */
enum class LoopTestState { IDLE, ACTIVE, EXITING }
