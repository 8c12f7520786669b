/*
 * Describes what the privacy dialog needs from its content provider. That covers the links,
 * features and layout resource ids, plus callbacks for agree, decline, show, dismiss and cancel.
 */
package app.privacy

import android.widget.CheckBox
import com.tallalix.lockscreen.levect.R

/**
 * What PrivacyDialogFragment asks of whoever supplies its content (itself, its parent fragment or
 * its activity). The set-up hooks and the button texts have defaults.
 */
interface PrivacyInterface {
    val links: List<JumpInfo>
    val features: List<FeatureInfo>
    val contentRes: Int
    val blankRes: Int
    val appNameRes: Int

    fun onPrivacyAgree()
    fun onPrivacyDeclined()
    fun onPrivacyShown()
    fun onPrivacyDismissed()
    fun onPrivacyCancelled()
    fun onContentShown()
    fun onContentHidden()

    fun initialize() {}
    fun setupChecked() {}
    /**
     * A member extension, so it can only be called where the implementer is in scope. The default
     * leaves the CheckBox unchanged.
     */
    fun CheckBox.setupCheckBox() {}
    fun setupTextAlignment() {}
    fun setupScroll() {}
    /**
     * Implementers can swap the button labels by overriding these.
     */
    fun agreeTextRes(): Int = R.string.privacy_agree
    fun disagreeTextRes(): Int = R.string.privacy_disagree
}
