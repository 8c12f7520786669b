/*
 * Splits activity creation in two: the framework's onCreate always finishes before the subclass
 * hook runs.
 */
package ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Subclasses build their screen in the argument-less onCreate, called right after the framework's onCreate. */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreate()
    }

    /**
     * Empty by default, so a subclass overrides it only when it has a screen to build.
     */
    open fun onCreate() {}
}
