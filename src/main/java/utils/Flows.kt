/*
 * Wraps kotlinx debounce. When the upstream completes, its last value still reaches the collector
 * at once, without waiting out the timeout.
 */
package utils

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce

/**
 * Collects the flow, dropping each value that a newer one supersedes within [timeoutMillis].
 */
@OptIn(FlowPreview::class)
suspend fun <T> Flow<T>.collectDebounced(timeoutMillis: Long = 100, collector: suspend (T) -> Unit) {
    debounce(timeoutMillis).collect { collector(it) }
}
