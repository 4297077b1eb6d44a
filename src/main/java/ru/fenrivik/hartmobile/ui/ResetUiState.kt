/*
 * Discards all UI state by putting a freshly constructed default UiState in its place.
 */
package ru.fenrivik.hartmobile.ui

internal fun resetUiState(viewModel: MainViewModel) {
    viewModel._state.value = UiState()
}
