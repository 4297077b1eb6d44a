package ru.fenrivik.hartmobile.connection

/** Канал до HART-модема (Bluetooth SPP или USB). */
interface IConnection {
    /**
     * Call before write or read; both implementations throw IOException from write and read until
     * connected.
     */
    fun connect()
    fun write(data: ByteArray)
    /** Читает всё, что пришло за timeoutMs; пустой массив — ответа нет. */
    fun read(timeoutMs: Long): ByteArray
    /**
     * Both implementations return quietly when not connected.
     */
    fun flushInput()
    fun close()
}
