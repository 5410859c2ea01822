/*
 * Builds the app's object graph at start-up and serves it to Hilt's runtime through
 * generatedComponent().
 */
package base

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager
import dependencies.AppComponent

/**
 * OneApp's base: it creates the app's object graph before OneApp's own start-up steps and hands
 * it to Hilt's runtime, which asks the application for its component.
 */
open class BaseApplication : Application(), GeneratedComponentManager<Any> {
    lateinit var component: AppComponent
        private set

    /**
     * Calling this before onCreate() has run throws, because the lateinit component is still
     * unset.
     */
    override fun generatedComponent(): Any = component

    override fun onCreate() {
        component = AppComponent(this)
        component.inject(this)
        super.onCreate()
    }
}
