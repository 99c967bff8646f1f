package com.example.vision

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * The lifecycle the camera is bound to. It follows the host activity's lifecycle while the camera
 * is open, and holds at CREATED while it is closed. It never goes below CREATED, so the plugin's
 * own observer and the camera binding survive the activity.
 */
class LifecycleController : LifecycleOwner, LifecycleEventObserver {
    private val registry = LifecycleRegistry(this)
    private var hostState = Lifecycle.State.INITIALIZED
    private var opened = true

    override val lifecycle: Lifecycle
        get() = registry

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        hostState = if (event == Lifecycle.Event.ON_DESTROY) Lifecycle.State.CREATED else event.targetState
        update()
    }

    fun open() {
        opened = true
        update()
    }

    fun close() {
        opened = false
        update()
    }

    fun isRunning(): Boolean = registry.currentState.isAtLeast(Lifecycle.State.STARTED)

    private fun update() {
        val target = if (opened) hostState else minOf(hostState, Lifecycle.State.CREATED)
        if (target.isAtLeast(Lifecycle.State.CREATED)) registry.currentState = target
    }
}
