/*
 * Ties a network callback to a lifecycle. The callback is registered on the event that reaches the
 * given state and unregistered on the event that leaves it. The suspend call returns on
 * ON_DESTROY. An AtomicBoolean guards both paths, so the callback is registered at most once at a
 * time and unregistered only while registered. The finally block also covers cancellation.
 */
package com.zm.lockscreen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.msdk.base.a_2
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Registers the network callback while the lifecycle is at least [state], unregisters it
 * when the lifecycle drops below [state], and returns once the owner is destroyed.
 */
suspend fun listenNetworkState(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    monitor: NetworkMonitor
) = coroutineScope {
    // Runs on the main thread, at once if already there, because lifecycle observers are added and
    // removed there.
    withContext(Dispatchers.Main.immediate) {
        val lifecycle = lifecycleOwner.lifecycle
        // A destroyed owner never sends ON_DESTROY again, so returning here keeps the call from
        // suspending forever.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@withContext
        var observer: LifecycleEventObserver? = null
        val registered = AtomicBoolean(false)
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                val startEvent = Lifecycle.Event.upTo(state)
                val stopEvent = Lifecycle.Event.downFrom(state)
                observer = LifecycleEventObserver { _, event ->
                    if (event == startEvent) {
                        if (registered.compareAndSet(false, true)) {
                            monitor.connectivityManager
                                ?.registerNetworkCallback(monitor.request, monitor.callback)
                            a_2.D("listen registerNetworkCallback", "MagazineLock")
                        }
                        return@LifecycleEventObserver
                    }
                    if (event == stopEvent) {
                        if (registered.compareAndSet(true, false)) {
                            a_2.D("listen unregisterNetworkCallback", "MagazineLock")
                            monitor.connectivityManager
                                ?.unregisterNetworkCallback(monitor.callback)
                        }
                    }
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        continuation.resume(Unit)
                    }
                }
                lifecycle.addObserver(observer as LifecycleEventObserver)
            }
        } finally {
            // Runs after resume or cancellation, so the observer is removed and a callback that is
            // still registered is unregistered either way.
            observer?.let(lifecycle::removeObserver)
            if (registered.compareAndSet(true, false)) {
                monitor.connectivityManager?.unregisterNetworkCallback(monitor.callback)
            }
        }
    }
}
