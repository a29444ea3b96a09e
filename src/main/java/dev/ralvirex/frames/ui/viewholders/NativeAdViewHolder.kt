package dev.ralvirex.frames.ui.viewholders

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.google.android.material.button.MaterialButton
import dev.ralvirex.frames.R
import dev.ralvirex.frames.ui.NativeAdPool

/**
 * Native-ad holder. The ad layout is inflated on the first [bind] into this holder's own
 * [container] and reused by later binds. [unbind] only clears [currentAd] and the icon/media
 * content, keeping the inflated view; [hardRelease] clears everything and destroys the view
 * after a short delay, so the next bind re-inflates.
 */
class NativeAdViewHolder(
    private val container: FrameLayout,
    @LayoutRes private val contentLayout: Int,
    private val compact: Boolean = false,
    private val showBody: Boolean = true,
) : RecyclerView.ViewHolder(container), NativeAdPool.BoundAdView {

    /** The NativeAdView + its assets, inflated once into [container] on first bind. */
    class Assets(
        val adView: NativeAdView,
        val headline: TextView,
        val advertiser: TextView,
        val body: TextView,
        val icon: ImageView,
        val media: MediaView,
        val callToAction: MaterialButton,
    )

    /**
     * Null means no inflated layout. assets() inflates lazily on the next bind.
     */
    private var assets: Assets? = null

    /** The ad currently bound into [container] (null until the first bind). */
    var currentAd: NativeAd? = null
        private set

    /** The ad registered on the native-ad view; survives [unbind], cleared by [hardRelease]. */
    private var sdkRegisteredAd: NativeAd? = null

    /**
     * Returns the inflated assets, inflating the ad layout into [container] if there are none
     * yet (first bind or after [hardRelease]).
     */
    private fun assets(): Assets {
        assets?.let { return it }
        // The container holds only the ad view, so any leftover child is dropped before adding the
        // new one.
        container.removeAllViews()
        @Suppress("InflateParams")
        val adView = LayoutInflater.from(container.context)
            .inflate(contentLayout, container, false) as NativeAdView
        container.addView(adView)
        val fresh = Assets(
            adView = adView,
            headline = ViewCompat.requireViewById(adView, R.id.ad_headline),
            advertiser = ViewCompat.requireViewById(adView, R.id.ad_advertiser),
            body = ViewCompat.requireViewById(adView, R.id.ad_body),
            icon = ViewCompat.requireViewById(adView, R.id.ad_app_icon),
            media = ViewCompat.requireViewById(adView, R.id.ad_media),
            callToAction = ViewCompat.requireViewById(adView, R.id.ad_call_to_action),
        )
        adView.setHeadlineView(fresh.headline)
        // In compact mode the advertiser is not registered, and the body only when it is shown.
        // Those views stay inflated but hidden by bind.
        if (!compact) adView.setAdvertiserView(fresh.advertiser)
        if (!compact && showBody) adView.setBodyView(fresh.body)
        adView.setIconView(fresh.icon)
        adView.setCallToActionView(fresh.callToAction)
        return fresh.also { assets = it }
    }

    /**
     * Binds [ad] into the assets and registers it on the ad view together with the MediaView.
     */
    fun bind(ad: NativeAd) {
        val a = assets()
        currentAd = ad
        a.headline.text = ad.headline
        if (!compact) {
            a.advertiser.text = ad.advertiser.orEmpty()
            a.advertiser.visibility =
                if (ad.advertiser.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        if (compact || !showBody) {
            // body hidden
            a.body.text = ""
            a.body.visibility = View.GONE
        } else {
            a.body.text = ad.body.orEmpty()
            a.body.visibility = if (ad.body.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        // With no icon drawable, the icon is cleared and hidden so a reused view never shows the
        // previous ad's icon.
        ad.icon?.drawable?.let {
            a.icon.setImageDrawable(it)
            a.icon.visibility = View.VISIBLE
        } ?: run {
            a.icon.setImageDrawable(null)
            a.icon.visibility = View.GONE
        }
        a.callToAction.text = ad.callToAction.orEmpty()
        a.callToAction.visibility = if (ad.callToAction.isNullOrBlank()) View.GONE else View.VISIBLE
        // Registration comes after every asset is filled. sdkRegisteredAd keeps the ad for
        // retainedAd even after unbind clears currentAd.
        a.adView.registerNativeAd(ad, a.media)
        sdkRegisteredAd = ad
    }

    override val boundAd: NativeAd? get() = currentAd

    /** Releasing the bound ad is exactly [hardRelease]. */
    override val retainedAd: NativeAd? get() = sdkRegisteredAd
    override fun releaseBoundAd() = hardRelease()

    /**
     * Hard release: drops all ad references, empties the container and destroys the ad view
     * after [VIEW_DESTROY_GRACE_MS]. The next bind re-inflates.
     */
    fun hardRelease() {
        // Take the assets into a local first, so the delayed destroy targets this view even if a
        // later bind inflates fresh assets.
        val a = assets
        assets = null
        currentAd = null
        sdkRegisteredAd = null
        if (a != null) {
            a.icon.setImageDrawable(null)
            a.media.removeAllViews()
        }
        container.removeAllViews()
        if (a != null) {
            // Destroy runs 500 ms later on the main looper. The container is already empty, so a
            // bind in between inflates a new view. Exceptions from destroy are swallowed.
            mainHandler.postDelayed({
                runCatching { a.adView.destroy() }
            }, VIEW_DESTROY_GRACE_MS)
        }
    }

    /**
     * Release the NativeAd reference, keep the inflated layout for the next bind. Clears the
     * icon drawable + media container so the reused view does not keep the old creative alive.
     */
    fun unbind() {
        currentAd = null
        // Without inflated assets there is nothing to clear. sdkRegisteredAd is kept either way.
        val a = assets ?: return
        a.icon.setImageDrawable(null)
        a.media.removeAllViews()
    }

    private companion object {
        /** Delay between release and the ad view's destroy. */
        const val VIEW_DESTROY_GRACE_MS = 500L
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
