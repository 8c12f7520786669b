/*
 * Opens the current pictorial's board link when the panel is not marked, and reports the click
 * first. Links starting with http go to onNewIntent after prepareIntent. Other links go there only
 * if some activity resolves them; otherwise a market intent for the package is sent, or a log line
 * is written when there is no package.
 */
package app.panel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.boot.EventReporter
import com.bytedance.msdk.base.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import source.PictorialInfoProvider
import app.util.CoroutineUtils

class PictorialClickHandler(
    private val panelHelper: PanelHelper,
    private val pictorialSource: PictorialInfoProvider,
    private val context: Context
) : (View) -> Unit {

    override fun invoke(v: View) {
        // A null status or marked false both proceed; only marked true ignores the click.
        if(panelHelper.magazineStatus?.marked != true){
            panelHelper.pictorial?.let {
                // Reporting needs currentPictorial to be non-null, but the navigation below runs
                // either way because it depends only on panelHelper.pictorial.
                pictorialSource.currentPictorial()?.let { pictorial ->
                    val sourceContext = pictorialSource.getContext()
                    if (pictorialSource.isMagazineMode()) {
                        // GlobalScope keeps the report off the main thread and not tied to the
                        // view's lifetime; code 5 is sent in magazine mode, 6 otherwise.
                        GlobalScope.launch(Dispatchers.Default) {
                            EventReporter(sourceContext, "5", pictorial.id)
                        }
                    } else {
                        GlobalScope.launch(Dispatchers.Default) {
                            EventReporter(sourceContext, "6", pictorial.id)
                        }
                    }
                }

                val packageName = it.packageName
                // The prefix check also matches https.
                if (it.boardUrl.startsWith("http")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(it.boardUrl)
                    CoroutineUtils.prepareIntent(context, intent)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    panelHelper.onNewIntent(intent)
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(it.boardUrl)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(context.packageManager) == null) {
                        // No app handles the board URL: fall back to the package, if any
                        if (!packageName.isBlank()) {
                            panelHelper.onNewIntent(a_2.marketIntent(packageName))
                        } else {
                            a_2.F("loss url and package " + it.id)
                        }
                    } else {
                        panelHelper.onNewIntent(intent)
                    }
                }
            }
        }
    }
}
