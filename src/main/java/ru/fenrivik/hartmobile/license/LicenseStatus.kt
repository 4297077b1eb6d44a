/*
 * States derived by getStatus; isAllowed accepts trial-active and both licensed ones.
 */
package ru.fenrivik.hartmobile.license

enum class LicenseStatus { TRIAL_ACTIVE, TRIAL_EXPIRED, YEAR_EXPIRED, LICENSED_YEAR, LICENSED_FOREVER }
