/*
 * Keeps trial and license state in private shared preferences named by PREFS_NAME. Construction
 * records the trial start once. getStatus derives the status from the stored license name, its
 * expiry and the trial days left, and isAllowed reduces that status to yes or no. activateCode
 * passes the activation ID and code to ActivationService. It stores any result other than
 * INVALID_CODE together with an expiry one year ahead.
 */
package ru.fenrivik.hartmobile.license

import activation.ActivationService
import android.content.Context
import java.util.UUID

/**
 * Пробный период и лицензия. Пробный период начинается при первом запуске;
 * дата начала, ID активации и лицензия хранятся в настройках приложения.
 */
class LicenseManager(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        const val PREFS_NAME = "license"
        const val KEY_TRIAL_START = "trial_start"
        const val KEY_ACTIVATION_ID = "activation_id"
        const val KEY_LICENSE = "license"
        const val KEY_LICENSE_UNTIL = "license_until"
        const val TRIAL_DAYS = 14
        private const val DAY_MS = 24L * 60 * 60 * 1000
        private const val YEAR_MS = 365L * DAY_MS
    }

    init {
        if (!prefs.contains(KEY_TRIAL_START)) {
            prefs.edit().putLong(KEY_TRIAL_START, System.currentTimeMillis()).apply()
        }
    }

    fun getActivationId(): String {
        prefs.getString(KEY_ACTIVATION_ID, null)?.let { return it }
        // Takes twelve hex digits of a random UUID, uppercases them and groups them by four,
        // giving an ID of the form XXXX-XXXX-XXXX. The ID is stored, so later calls return the
        // same value.
        val id = UUID.randomUUID().toString().replace("-", "").take(12).uppercase().chunked(4).joinToString("-")
        prefs.edit().putString(KEY_ACTIVATION_ID, id).apply()
        return id
    }

    fun getTrialDaysLeft(): Int {
        // Integer division counts whole days. A start 3.5 days ago gives used 3 and 11 days left.
        // Anything past 14 days is clamped to 0.
        val used = (System.currentTimeMillis() - prefs.getLong(KEY_TRIAL_START, 0L)) / DAY_MS
        return (TRIAL_DAYS - used).toInt().coerceAtLeast(0)
    }

    fun getStatus(): LicenseStatus = when (prefs.getString(KEY_LICENSE, null)) {
        ActivationResult.SUCCESS_FOREVER.name -> LicenseStatus.LICENSED_FOREVER
        ActivationResult.SUCCESS_YEAR.name ->
            if (System.currentTimeMillis() < prefs.getLong(KEY_LICENSE_UNTIL, 0L)) LicenseStatus.LICENSED_YEAR
            else LicenseStatus.YEAR_EXPIRED
        else -> if (getTrialDaysLeft() > 0) LicenseStatus.TRIAL_ACTIVE else LicenseStatus.TRIAL_EXPIRED
    }

    fun isAllowed(): Boolean = getStatus().let {
        it == LicenseStatus.TRIAL_ACTIVE || it == LicenseStatus.LICENSED_YEAR || it == LicenseStatus.LICENSED_FOREVER
    }

    /** Код проверяет сервис активации производителя. */
    fun activateCode(code: String): ActivationResult {
        val result = ActivationService.check(getActivationId(), code)
        if (result != ActivationResult.INVALID_CODE) {
            prefs.edit().putString(KEY_LICENSE, result.name)
                .putLong(KEY_LICENSE_UNTIL, System.currentTimeMillis() + YEAR_MS).apply()
        }
        return result
    }
}
