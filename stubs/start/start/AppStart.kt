// The host's part, not a test: starts the app under Robolectric the way its user would, lets the main looper
// run, prints the views on screen (id, class, text) and saves a screenshot. README: "Start the app".
//   -Dstart.kind=activity|service|broadcast (activity)   -Dstart.component=<class> (else the intent resolves)
//   -Dstart.action=<action> (MAIN + LAUNCHER)   -Dstart.extras="name=text;count:int=3;flag:bool=true"
//   -Dstart.millis=<how long the main looper runs> (3000)   -Dstart.png=<file> (target/start.png)
//   -Dstart.consent=true (stores the privacy consent first)   -Dstart.grant=<permission,...> (grants them first)
package start

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zm.lockscreen.model.setting.privacyDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Reads system properties to build an intent, optionally stores the privacy consent and grants
 * permissions, then starts an activity, a service or a broadcast under Robolectric, or hands
 * control to HostExample when start.kind is "host". After each start, run advances the main looper
 * in 100 ms slices and sleeps the same real time, so background threads progress alongside it. For
 * activities, show prints only the visible views, depth-first, and writes the PNG only when the
 * decor view has a nonzero width and height.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        println("started ${app.javaClass.name}")
        if (System.getProperty("start.consent") == "true") runBlocking { app.privacyDataStore.updateData { it.copy(isAgree = true) } }
        System.getProperty("start.grant")?.split(',')?.let { shadowOf(app).grantPermissions(*it.toTypedArray()) }
        val intent = intent()
        when (System.getProperty("start.kind", "activity")) {
            "service" -> {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Service>
                Robolectric.buildService(cls, intent).create().startCommand(0, 1)
                run()
            }
            "host" -> HostExample(this).run()
            "broadcast" -> {
                app.sendBroadcast(intent)
                run()
            }
            else -> {
                val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                    ?.let { android.content.ComponentName(it.packageName, it.name) }
                if (component == null) {
                    println("no activity answers $intent")
                    run()
                    return
                }
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(component.className) as Class<Activity>
                val activity = Robolectric.buildActivity(cls, intent.setComponent(component)).setup().get()
                run()
                show(activity.window.decorView)
            }
        }
    }

    private fun intent(): Intent {
        val action = System.getProperty("start.action")
        val intent = if (action == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) else Intent(action)
        intent.setPackage(app.packageName)
        System.getProperty("start.component")?.let { intent.setClassName(app.packageName, it) }
        System.getProperty("start.extras")?.split(';')?.filter { it.contains('=') }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                key.endsWith(":int") -> intent.putExtra(key.removeSuffix(":int"), value.toInt())
                key.endsWith(":long") -> intent.putExtra(key.removeSuffix(":long"), value.toLong())
                key.endsWith(":bool") -> intent.putExtra(key.removeSuffix(":bool"), value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        println("intent $intent ${intent.extras}")
        return intent
    }

    /** Lets the main looper and the app's background threads run for start.millis. */
    fun run(millis: Long = System.getProperty("start.millis", "3000").toLong()) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            left -= 100
        }
    }

    fun show(root: View) {
        print(root, "")
        if (root.width <= 0 || root.height <= 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.png", "target/start.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${file.absolutePath} (${root.width}x${root.height})")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("${view.id}") else "-"
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent$id ${view.javaClass.simpleName}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
