/*
 * Gives view models their scope and a fetch helper that moves work onto a chosen dispatcher, which
 * is IO unless a subclass passes another.
 */
package com.elrero.oneui.presentation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view models' base: [dispatcher] runs the stored-value queries off the main thread.
 */
open class BaseViewModel(private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : ViewModel() {
    fun scope(): CoroutineScope = viewModelScope

    /**
     * Runs [query] on the dispatcher and hands its result to [onFetched] on the main thread.
     */
    fun <T> fetch(query: suspend () -> T, onFetched: (T) -> Unit) {
        // Both steps are cancelled with viewModelScope when the view model is cleared; if query
        // throws, onFetched is skipped.
        scope().launch { onFetched(withContext(dispatcher) { query() }) }
    }
}
