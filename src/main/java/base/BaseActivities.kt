package base

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import assets.PremiumManager
import dev.ralvirex.frames.data.viewmodels.BillingViewModel
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity
import store.PremiumState

// The tools' names for the billing base (BaseBillingActivity), with the members they add.

/** The depth and onboarding screens: premium and streak state, and an ads switch. */
abstract class BaseActivity : BaseBillingActivity() {
    open val premiumState: PremiumState by lazy { PremiumState(this) }

    open fun isAdEnabled(): Boolean = !premiumState.isPremium
}

/** The DIY template picker, which hands its own premium view to the base. */
abstract class PremiumActivity : BaseBillingActivity() {
    abstract fun premium(): PremiumManager
}

/** The text brush: a licensing key and, if [isFullScreen], no system bars. */
abstract class BasePremiumActivity : BaseBillingActivity() {
    abstract val premiumManager: PremiumManager
    open val isFullScreen: Boolean = false

    abstract fun licenseKey(): String

    override fun getPublicKey(): String? = licenseKey()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        }
    }
}

/** The wallpaper editor: a licensing key, its billing view model and edge-to-edge drawing. */
abstract class BaseLicenseActivity : BaseBillingActivity() {
    abstract fun getViewModel(): BillingViewModel

    open fun isEdgeToEdgeEnabled(): Boolean = false

    abstract fun getLicenseKey(): String

    override fun getPublicKey(): String? = getLicenseKey()

    fun showProDialog(plan: Int) = showPremiumPurchase(plan)

    override fun onCreate(savedInstanceState: Bundle?) {
        if (isEdgeToEdgeEnabled()) enableEdgeToEdge()
        super.onCreate(savedInstanceState)
    }
}
