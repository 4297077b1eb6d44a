/*
 * Renders a device variable as "V", then its code, "=" and its value text.
 */
package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.protocol.DeviceVariable

private fun parseCommandVariable(v: DeviceVariable): CharSequence = "V${v.code}=${v.valueStr}"
