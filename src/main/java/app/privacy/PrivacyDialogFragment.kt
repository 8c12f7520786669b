/*
 * Shows a privacy consent dialog that only its buttons can close, driven by a PrivacyInterface
 * host. onAttach finds that host on the fragment itself, its parent fragment or its activity, in
 * that order, and onCreate asks it to initialize before the style is set. onViewCreated binds the
 * layout within the host's scope, fills the permission list, makes every occurrence of each link
 * phrase in the body clickable, and wires both buttons. onStart then narrows the window and turns
 * off its animation.
 */
package app.privacy

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import com.tallalix.lite.ui.activity.WebActivity
import com.tallalix.lockscreen.levect.R
import databinding.PrivacyDialogBinding
import kotlin.math.min
import privacydialog.PermissionItem
import privacy.PermissionAdapter
import ui.base.ClickListener

open class PrivacyDialogFragment : BaseDialogFragment(R.layout.privacy_dialog_privacy) {

    /**
     * Set in onAttach, which runs before onCreate reads it; any access before attach throws.
     */
    lateinit var privacyInterface: PrivacyInterface
    internal val adapter = Adapter(this)

    internal class Adapter(val fragment: PrivacyDialogFragment) : PermissionAdapter()

    /**
     * super.onStart has already applied the base defaults; this second call replaces the width and
     * the animation.
     */
    override fun onStart() {
        super.onStart()

        // The width is min(screen width - 50dp, 303dp). At density 3 on a 1080px
        // screen, min(930, 909) gives 909px. At density 1.5 on a 480px screen, min(405, 454) gives
        // 405px.
        configureWindow(animationStyle = 0,
            width = min(
                resources.displayMetrics.widthPixels -
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F,
                            Resources.getSystem().displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 303F,
                    Resources.getSystem().displayMetrics)
                    .toInt()))
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = PrivacyDialogBinding.bind(view)

        binding.apply {
            // Inside this block a bare this is privacyInterface, so the fragment is named with
            // this@PrivacyDialogFragment.
            privacyInterface.apply {
                cbAgree.apply {
                    setupChecked()
                    isChecked = true
                    setupCheckBox()
                    visibility = View.VISIBLE
                }

                setupTextAlignment()
                tvTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
                tvSecondTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER

                setupScroll()
                sv.isScrollbarFadingEnabled = false

                rvPermissionInfos.adapter = adapter
                // Each feature becomes a PermissionItem with its title and description resolved to
                // text.
                adapter.submitList(features.map { PermissionItem(true, it.icon, getText(it.title), getText(it.desc)) })

                // Agree goes through ClickHandler type 0, which calls onPrivacyAgree and then
                // dismisses the dialog.
                tvAgree.setOnClickListener(ClickHandler(this@PrivacyDialogFragment, binding, 0))
                tvDisagree.setOnClickListener(ClickListener(this@PrivacyDialogFragment, 1))

                //Set Text And Clickable Links
                val contentText = requireContext().getText(contentRes) as String
                val content = SpannableString(contentText)

                for (jumpInfo in links) {
                    val jumpText = requireContext().getText(jumpInfo.jumpTextId) as String
                    // Every match is linked, and the search resumes after each span, so matches
                    // never overlap. For jump text "terms" in "terms and terms", spans cover 0–5
                    // and 10–15. A phrase that is not in the text adds no span.
                    var start = contentText.indexOf(jumpText)
                    if (start == -1) continue
                    do {
                        // Tapping the span passes the link's url and resolved title to
                        // WebActivity.Launcher.start.
                        content.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                WebActivity.Launcher.start(
                                    requireContext(),
                                    jumpInfo.url,
                                    requireContext().getText(jumpInfo.titleId) as String
                                )
                            }

                            // Colors the link from the theme's privacy_link attribute and removes
                            // the underline.
                            override fun updateDrawState(ds: TextPaint) =
                                ds.run {
                                    color = resolveThemeColor(R.attr.privacy_link)
                                    isUnderlineText = false
                                }
                        },
                            start,
                            start + jumpText.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        start = contentText.indexOf(jumpText, start + jumpText.length)
                    } while (start != -1)
                }
                tvContent.apply {
                    text = content
                    movementMethod = LinkMovementMethod.getInstance()
                }
                tvAgree.setText(agreeTextRes())
                tvDisagree.setText(disagreeTextRes())
            }
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // The first match wins: the fragment, then its parent fragment, then its activity; if none
        // of them implements the interface, attaching throws.
        privacyInterface = when {
            this is PrivacyInterface -> this
            parentFragment != null && parentFragment is PrivacyInterface -> parentFragment
            activity is PrivacyInterface -> activity
            else -> throw Exception("Please implement PrivacyInterface on this/parentFragment/activity ")
        } as PrivacyInterface
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Initialization runs before setStyle and super.onCreate, and relies on onAttach having
        // set privacyInterface.
        privacyInterface.initialize()
        setStyle(STYLE_NORMAL, R.style.brower)
        super.onCreate(savedInstanceState)
    }

    final override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both are false, so neither back nor an outside touch dismisses the dialog.
     */
    final override fun isCanceledOnTouchOutside(): Boolean = false
    final override fun isDialogCancelable(): Boolean = false
    /**
     * Resolves the attribute in the dialog's theme, following references, and returns the raw
     * data; requireDialog throws if no dialog exists.
     */
    private fun resolveThemeColor(@AttrRes attr: Int): Int =
        TypedValue().also {
            requireDialog().context.theme.resolveAttribute(attr, it, true)
        }.data

    companion object {
        fun resolveColor(fragment: PrivacyDialogFragment, @AttrRes attr: Int): Int = fragment.resolveThemeColor(attr)
    }
}
