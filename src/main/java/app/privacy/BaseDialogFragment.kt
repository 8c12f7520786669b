/*
 * Base for dialog fragments that can inflate a given layout and, each time the fragment starts,
 * apply cancel rules and window styling. onStart reads the two overridable cancel hooks, clears
 * the window background and calls configureWindow with its defaults. Subclasses may call
 * configureWindow again afterwards to replace those values. Both dismiss paths are final and strip
 * the dialog's dismiss and key listeners first.
 */
package app.privacy

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialogFragment
import com.tallalix.lockscreen.levect.R

abstract class BaseDialogFragment : AppCompatDialogFragment {
    /**
     * Simple name of the runtime subclass, not of this base class.
     */
    val logTag: String = javaClass.simpleName

    /**
     * Layout id 0 means none, and onCreateView then defers to the superclass.
     */
    constructor() : this(0)

    /**
     * The property initializer below runs before this body, so the assigned id is kept.
     */
    constructor(@LayoutRes contentLayoutId: Int) : super() {
        this.contentLayoutId = contentLayoutId
    }

    // AppCompatDialogFragment 1.3.1 has no layout-id constructor: the layout is inflated here.
    @LayoutRes
    private var contentLayoutId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (contentLayoutId != 0) inflater.inflate(contentLayoutId, container, false)
        else super.onCreateView(inflater, container, savedInstanceState)

    override fun onStart() {
        super.onStart()
        // These run after super.onStart, when the dialog exists; a null dialog skips them, and
        // configureWindow then does nothing.
        dialog?.apply {
            setCanceledOnTouchOutside(isCanceledOnTouchOutside())
            setCancelable(isDialogCancelable())
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        configureWindow()
    }

    open fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    open fun isDialogCancelable(): Boolean {
        return true
    }

    fun configureWindow(
        gravity: Int = Gravity.CENTER,
        width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        dimAmount: Float = 0.5F,
        @StyleRes animationStyle: Int = R.style.dialog_animation,
    ) {
        // Does nothing when there is no dialog or window yet; each call overwrites the values set
        // by the previous one.
        dialog?.window?.apply {
            setDimAmount(dimAmount)
            setWindowAnimations(animationStyle)
            setGravity(gravity)
            setLayout(width, height)
            // Left and right decor padding are zeroed so the content spans the whole width given
            // to setLayout.
            decorView.setPadding(
                0,
                decorView.paddingTop,
                0,
                decorView.paddingBottom,
            )
            Log.d(
                "PrivacyDialog",
                "${decorView.paddingLeft} ${decorView.paddingRight} $width",
            )
        }
    }


    // Dismiss Listener
    final override fun dismiss() {
        // Listeners are removed before dismissing, so this dismissal does not trigger them.
        dialog?.setOnDismissListener(null)
        dialog?.setOnKeyListener(null)
        super.dismiss()
    }

    final override fun dismissAllowingStateLoss() {
        dialog?.setOnDismissListener(null)
        dialog?.setOnKeyListener(null)
        super.dismissAllowingStateLoss()
    }
}
