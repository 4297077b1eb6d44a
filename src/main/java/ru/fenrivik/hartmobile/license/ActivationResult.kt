/*
 * Outcomes of checking an activation code; LicenseManager stores the successful names.
 */
package ru.fenrivik.hartmobile.license

enum class ActivationResult { SUCCESS_YEAR, SUCCESS_FOREVER, INVALID_CODE }
