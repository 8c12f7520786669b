package settings

import com.zm.lockscreen.model.setting.Privacy

/**
 * Refreshes the timestamp of the stored privacy record.
 */
class PrivacyAgreeSuspend : suspend (Privacy) -> Privacy {
    /**
     * Returns a copy with only time changed. Other fields carry over, and nothing is stored here.
     */
    override suspend operator fun invoke(privacy: Privacy): Privacy {
        return privacy.copy(lastObtainTime = System.currentTimeMillis())
    }
}
