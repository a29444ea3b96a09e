/*
 * A floating, pill-shaped bar with a feed switch that cycles through a list of FeedState entries
 * and a round shuffle button, shown and hidden by scroll input. setStates fills the switch, and a
 * tap runs selectNextState, which advances the index, animates colours from palette.switchColors
 * and a corner dip, then reports through onStateSelected. handleScroll adds up scroll deltas until
 * they pass touchSlop, then hides the bar or calls show; both go through animateVisibility, while
 * setInteractive keeps focus and accessibility in step. The bar starts GONE, and scrolling or
 * showing has no effect until setActive(true) has been called.
 */
package dev.ralvirex.frames.ui.widgets.feedtoolbar

import android.annotation.SuppressLint
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.animation.doOnEnd
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import dev.ralvirex.frames.R
import dev.ralvirex.frames.extensions.context.preferences
import dev.ralvirex.frames.extensions.context.resolveColor
import dev.ralvirex.frames.ui.widgets.FramesBottomNavigationView

import androidx.appcompat.R as AppCompatR
import com.google.android.material.R as MaterialR

import kotlin.math.abs

/**
 * Only the two-argument constructor exists, so the view needs an AttributeSet, as when inflated
 * from layout XML, and defStyleAttr is always 0.
 */
class FloatingFeedToolbar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs, 0) {
    /**
     * Set only by setActive; while false, handleScroll and show return at once.
     */
    private var active = false
    var onStateSelected: ((FeedState) -> Unit)? = null
    var onShuffle: (() -> Unit)? = null
    /**
     * True while the bar is hidden by scrolling; show clears it, and onTouchEvent reads it to
     * decide whether touches are consumed.
     */
    private var collapsed = false
    /**
     * Called each time an animation could start, so a changed preference applies from the next
     * transition on.
     */
    var motionEnabled: () -> Boolean = { context.preferences.animationsEnabled }
    /** The bar the toolbar floats above; its layout changes move the toolbar's bottom margin. */
    var bottomNavigation: FramesBottomNavigationView? = null
        set(value) {
            // The old bar loses its listener first, so it can no longer move this toolbar's
            // margin.
            field?.removeOnLayoutChangeListener(layoutChangeListener)
            field = value
            // A null bar leaves layoutChangeListener null; otherwise the listener is kept so it
            // can be removed later.
            layoutChangeListener = value?.let { navigation ->
                OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> adjustBottomMargin(this, navigation) }
                    .also { navigation.addOnLayoutChangeListener(it) }
            }
        }
    private val switchLayout = LinearLayout(context)
    val switchView: View
        get() = switchLayout
    val switchIcon = ImageView(context)
    private val switchLabel = TextView(context)
    private val switchArrow = ImageView(context)
    private val shuffleButton = ImageButton(context)
    private val shuffleContainer = FrameLayout(context)
    private val backgroundDrawable = GradientDrawable()
    /**
     * The shape under the switch's ripple; setSwitchColors and setSwitchCorner write its colour
     * and radius.
     */
    val switchBackground = GradientDrawable()
    private val shuffleBackground = GradientDrawable().apply { shape = GradientDrawable.OVAL }

    /**
     * The starting palette uses the theme's colorPrimary and colorOnPrimary, with fixed fallbacks,
     * plus whether night mode is on.
     */
    private var palette = FeedPalette.create(
        resolveColor(context, AppCompatR.attr.colorPrimary, 0xFF6750A4.toInt()),
        resolveColor(context, MaterialR.attr.colorOnPrimary, Color.WHITE),
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES,
    )

    private var shuffleActive = false
    private var states = emptyList<FeedState>()
    private var selectedIndex = 0
    /**
     * Last colours written by setSwitchColors, including mid-animation frames, so a new switch
     * animation starts from what is on screen.
     */
    private var switchColor = 0
    private var switchTextColor = 0
    private var switchCorner = 0f
    private var colorAnimator: ValueAnimator? = null
    var cornerAnimator: ValueAnimator? = null
    private var visibilityAnimator: ObjectAnimator? = null
    /**
     * Signed running total of scroll deltas. Positive totals hide the bar and negative totals show
     * it. It resets to 0 after each decision.
     */
    private var scrollOffset = 0
    private var layoutChangeListener: OnLayoutChangeListener? = null
    /**
     * Six dp in pixels, without the 0.9 factor that dp applies; at density 3 this is 18 px.
     */
    private val touchSlop = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        6f,
        resources.displayMetrics,
    ).toInt()
    /**
     * A second control point with y above 1 makes the motion overshoot slightly before it settles.
     */
    private val motionInterpolator = PathInterpolator(0.2f, 1.3f, 0.4f, 1f)

    /**
     * Null when states is empty.
     */
    val selectedState: FeedState?
        get() = states.getOrNull(selectedIndex)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(8f), dp(8f), dp(8f), dp(8f))
        clipToPadding = false
        clipChildren = false
        // At density 1 the bar is 50 px tall plus 7 px padding on each side, 64 px in all, and the
        // 32 px radius is half of that, so the ends are fully round.
        backgroundDrawable.cornerRadius = dp(36f).toFloat()
        background = backgroundDrawable
        elevation = dp(6f).toFloat()
        visibility = GONE

        switchLayout.apply {
            this.orientation = HORIZONTAL
            this.gravity = Gravity.CENTER
            minimumWidth = dp(150f)
            setPadding(dp(22f), 0, dp(22f), 0)
            isClickable = true
            isFocusable = true
            // The transparent ripple colour is a placeholder until setSwitchColors sets the real
            // one; with no mask, the ripple is bounded by switchBackground's shape.
            background = RippleDrawable(ColorStateList.valueOf(0x00000000), switchBackground, null)
            // setStates later turns clickability off when there are fewer than two states.
            setOnClickListener { selectNextState() }
            ViewCompat.setAccessibilityDelegate(switchLayout, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // Accessibility services announce the switch as a button.
                    info.className = android.widget.Button::class.java.name
                }
            })
        }

        val switchInnerGap = dp(10f)

        // Icon, label and arrow are hidden from accessibility; updateSwitchDescription puts the
        // spoken text on switchLayout.
        switchIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        switchLayout.addView(switchIcon, LayoutParams(dp(20f), dp(20f)))

        switchLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        switchLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f)
        switchLabel.maxLines = 1
        switchLabel.includeFontPadding = false
        // Weight 600 needs API 28; older versions fall back to bold.
        switchLabel.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(switchLabel.typeface ?: Typeface.DEFAULT, 600, false)
        } else {
            Typeface.create(switchLabel.typeface ?: Typeface.DEFAULT, Typeface.BOLD)
        }

        switchLayout.addView(
            switchLabel,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = switchInnerGap
                marginEnd = switchInnerGap
            },
        )

        switchArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        switchArrow.setImageResource(R.drawable.ic_diy_swap)
        switchLayout.addView(switchArrow, LayoutParams(dp(16f), dp(16f)))
        addView(switchLayout, LayoutParams(LayoutParams.WRAP_CONTENT, dp(56f)))

        shuffleButton.apply {
            setImageResource(R.drawable.ic_shuffle)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setPadding(dp(17f), dp(17f), dp(17f), dp(17f))
            // Same ripple pattern as the switch; applyPalette sets its colour.
            background = RippleDrawable(ColorStateList.valueOf(0x00000000), this@FloatingFeedToolbar.shuffleBackground, null)
            contentDescription = context.getString(R.string.toolbar_shuffle_wallpaper)
            setOnClickListener { onShuffle?.invoke() }
        }
        shuffleContainer.apply {
            clipChildren = false
            addView(shuffleButton, FrameLayout.LayoutParams(dp(56f), dp(56f)))
        }
        addView(shuffleContainer, LayoutParams(dp(56f), dp(56f)).apply { marginStart = dp(8f) })
        // Runs last because applyPalette reads shuffleButton.background as a RippleDrawable, which
        // is only assigned above.
        applyPalette()
    }

    /**
     * Activating shows the bar at once, without animation. Deactivating stops both visibility
     * animations and uses GONE, unlike a scroll hide, which leaves the bar INVISIBLE.
     */
    fun setActive(active: Boolean) {
        this.active = active
        scrollOffset = 0
        if (active) {
            // Marking the bar collapsed first makes sure show does not take its early return.
            collapsed = true
            show(animated = false)
        } else {
            animate().cancel()
            visibilityAnimator?.cancel()
            setInteractive(false)
            visibility = GONE
        }
    }

    fun setStates(selectedId: String?, newStates: List<FeedState>) {
        states = newStates
        // A null or unknown id gives -1, which is clamped to the first state. An empty list gives
        // index 0, selectedState null, and leaves the icon and label unchanged.
        selectedIndex = newStates.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
        val canSwitch = newStates.size > 1
        switchArrow.visibility = if (canSwitch) VISIBLE else GONE
        // With one state the arrow is hidden and taps do nothing.
        switchLayout.isClickable = canSwitch

        selectedState?.let {
            switchIcon.setImageResource(it.iconRes)
            switchLabel.setText(it.labelRes)
        }
        resetSwitch()
        updateSwitchDescription()
    }

    fun setShuffleButton(iconRes: Int, descriptionRes: Int, state: Boolean?) {
        shuffleContainer.visibility = VISIBLE
        shuffleButton.setImageResource(iconRes)
        shuffleButton.contentDescription = context.getString(descriptionRes)
        // A null state counts as inactive and clears the state description; only true selects the
        // active tint.
        shuffleActive = state == true
        ViewCompat.setStateDescription(shuffleButton, state?.let {
            context.getString(if (it) R.string.toolbar_state_on else R.string.toolbar_state_off)
        })
        shuffleButton.imageTintList = ColorStateList.valueOf(if (shuffleActive) palette.shuffleActiveTint else palette.shuffleTint)
    }

    fun setPalette(newPalette: FeedPalette) {
        if (newPalette == palette) return
        palette = newPalette
        applyPalette()
        // Colour frames read toolbar.palette on every update, so a running animation moves to the
        // new palette by itself; otherwise the switch colours are set at once.
        if (cornerAnimator?.isRunning != true) {
            selectedState?.let { setSwitchColors(newPalette.switchColors(it.tone)) }
        }
    }
    @SuppressLint("NewApi")
    private fun applyPalette() {
        backgroundDrawable.setColor(palette.surface)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above, the shadow is tinted with the surface colour.
            outlineSpotShadowColor = palette.surface
            outlineAmbientShadowColor = palette.surface
        }
        shuffleBackground.setColor(palette.shuffleSurface)
        shuffleButton.imageTintList = ColorStateList.valueOf(
            if (shuffleActive) palette.shuffleActiveTint else palette.shuffleTint
        )
        (shuffleButton.background as? RippleDrawable)?.setColor(
            ColorStateList.valueOf((palette.shuffleTint and 0x00FFFFFF) or 0x29000000)
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    fun handleScroll(scroll: Int, isLimitReached: Boolean, isAtBottom: Boolean) {
        if (!active) return
        // At a list limit or the bottom, the bar is always brought back.
        if (isLimitReached || isAtBottom) {
            scrollOffset = 0
            show(animated = true)
            return
        }
        if (scroll == 0) return

        // Accumulate while the direction holds, restart when it flips
        val sameScrollDirection = (scroll > 0) == (scrollOffset > 0)
        // With an 18 px slop, scrolls of +10 and then +10 reach 20 and hide the bar. A total of
        // +10 followed by -5 flips direction, so the total restarts at -5.
        scrollOffset = if (scrollOffset == 0 || sameScrollDirection) scrollOffset + scroll else scroll
        if (abs(scrollOffset) < touchSlop) return
        if (scrollOffset > 0) {
            // The collapsed check stops a hide from starting again while one is already in
            // progress.
            if (active && !collapsed) {
                collapsed = true
                setInteractive(false)
                animateVisibility(show = false, animated = true)
            }
        } else {
            show(animated = true)
        }
        // Clearing the total means each decision needs a fresh slop's worth of scrolling.
        scrollOffset = 0
    }

    // While shown, every touch is consumed; once collapsed, touches go to the default handling
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        return !collapsed || super.onTouchEvent(motionEvent)
    }


    private fun show(animated: Boolean) {
        // Returns when the bar is already fully shown. Setting VISIBLE before animating is needed
        // so the fade-in can be seen.
        if (!active || (!collapsed && visibility == VISIBLE && alpha == 1f)) return
        collapsed = false
        visibility = VISIBLE
        setInteractive(true)
        animateVisibility(show = true, animated = animated)
    }
    /**
     * There are three paths. The first is instant, when not animated or not yet laid out. The
     * second is a 150 ms fade only, when motion is off. The third slides 160 dp down with a scale
     * to 0.9 over 450 ms, plus a 250 ms fade.
     */
    private fun animateVisibility(show: Boolean, animated: Boolean) {
        animate().cancel()
        visibilityAnimator?.cancel()
        val shouldAnimate = animated && motionEnabled() && isLaidOut
        val targetAlpha = if (show) 1f else 0f
        val targetTranslationY = if (!show && shouldAnimate) {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                160f,
                resources.displayMetrics,
            ).toInt().toFloat()
        } else 0f
        val targetScale = if (!show && shouldAnimate) 0.9f else 1f
        // shouldAnimate is false on this path, so translation and scale always go back to 0 and 1,
        // even for a hide.
        if (!animated || !isLaidOut) {
            translationY = targetTranslationY
            scaleX = targetScale
            scaleY = targetScale
            alpha = targetAlpha
            if (!show) visibility = INVISIBLE
            return
        }
        if (shouldAnimate) {
            animate()
                .translationY(targetTranslationY)
                .scaleX(targetScale)
                .scaleY(targetScale)
                .setDuration(450L)
                .setInterpolator(motionInterpolator)
                .start()
        } else {
            // Clears any offset left by an earlier slide-out, so a fade-only show appears in
            // place.
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
        }
        // Starts from the current alpha, so an interrupted fade continues from where it stopped.
        visibilityAnimator = ObjectAnimator.ofFloat(this, ALPHA, alpha, targetAlpha).apply {
            duration = if (shouldAnimate) 250L else 150L
            interpolator = LinearInterpolator()
            // A finished hide keeps the toolbar's space but takes it off screen.
            doOnEnd { if (this@FloatingFeedToolbar.alpha == 0f) visibility = INVISIBLE }
            start()
        }
    }

    private fun setInteractive(interactive: Boolean) {
        // Focus is cleared before descendants are blocked, so it cannot stay on a hidden child.
        // Hiding descendants removes the whole bar from accessibility.
        if (!interactive && hasFocus()) clearFocus()
        setDescendantFocusability(if (interactive) FOCUS_AFTER_DESCENDANTS else FOCUS_BLOCK_DESCENDANTS)
        importantForAccessibility =
            if (interactive) IMPORTANT_FOR_ACCESSIBILITY_AUTO else IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        switchLayout.setEnabled(interactive)
        shuffleButton.isEnabled = interactive
    }

    private fun resetSwitch() {
        // Cancelling first stops an in-flight frame from overwriting the reset values. With no
        // selected state, only the cancel happens.
        colorAnimator?.cancel()
        cornerAnimator?.cancel()
        val state = selectedState ?: return
        setSwitchCorner(dp(28f).toFloat())
        setSwitchColors(palette.switchColors(state.tone))
    }

    /** Moves the switch to the next state, animating its colours and corners, and reports it. */
    private fun selectNextState() {
        if (states.size < 2) return
        // Wraps around: with three states, index 2 goes to 0.
        selectedIndex = (selectedIndex + 1) % states.size
        val state = states[selectedIndex]
        switchIcon.setImageResource(state.iconRes)
        switchLabel.setText(state.labelRes)
        updateSwitchDescription()
        colorAnimator?.cancel()
        cornerAnimator?.cancel()
        if (motionEnabled()) {
            val evaluator = ArgbEvaluator()
            val fromColor = switchColor
            val fromTextColor = switchTextColor
            // Start colours are captured once, and the target is read from the palette on every
            // frame.
            colorAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300L
                addUpdateListener { updateSwitchColors(this@FloatingFeedToolbar, state, evaluator, fromColor, fromTextColor, it) }
                start()
            }
            // The corners tighten and spring back while the colours change.
            val restCorner = dp(28f).toFloat()
            // Values 0, 1, 0 take the radius from rest to the tight value and back. At density 1
            // this is 25 px, then 12 px, then 25 px over 300 ms.
            cornerAnimator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                duration = 300L
                addUpdateListener { updateSwitchCorner(this@FloatingFeedToolbar, restCorner, dp(14f).toFloat(), it) }
                start()
            }
        } else {
            // With motion off the switch jumps straight to its final colours and radius.
            resetSwitch()
        }
        // The callback runs after the display has been updated, whether or not motion is on.
        onStateSelected?.invoke(state)
    }

    /**
     * first is the background colour; second is the text, icon and arrow tint, and it also sets
     * the ripple colour at alpha 0x29.
     */
    private fun setSwitchColors(colors: Pair<Int, Int>) {
        val color = colors.first
        val textColor = colors.second
        switchColor = color
        switchTextColor = textColor
        switchBackground.setColor(color)
        switchLabel.setTextColor(textColor)
        val tint = ColorStateList.valueOf(textColor)
        switchIcon.imageTintList = tint
        switchArrow.imageTintList = tint
        (switchLayout.background as? RippleDrawable)?.setColor(
            ColorStateList.valueOf((textColor and 0x00FFFFFF) or 0x29000000)
        )
    }

    private fun setSwitchCorner(radius: Float) {
        switchCorner = radius
        switchBackground.cornerRadius = radius
    }

    private fun updateSwitchDescription() {
        val state = selectedState ?: return
        // The state description names the current state. The content description names the state a
        // tap will select, so with A, B, C and C selected it names A. With one state it is null.
        ViewCompat.setStateDescription(
            switchLayout,
            context.getString(R.string.feed_switch_state, context.getString(state.labelRes)),
        )
        switchLayout.contentDescription =
            if (states.size > 1) {
                context.getString(
                    R.string.feed_switch_action,
                    context.getString(states[(selectedIndex + 1) % states.size].labelRes),
                )
            } else null
    }

    // Dimensions are scaled down to 90% of their dp value
    private fun dp(value: Float): Int {
        // The result is truncated, so 8 at density 2 gives 14.4, which becomes 14 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value * 0.9f,
            resources.displayMetrics,
        ).toInt()
    }

    override fun onDetachedFromWindow() {
        // Clearing the field also detaches the listener through the setter. The animators are
        // cancelled so none keep updating a detached view.
        bottomNavigation?.removeOnLayoutChangeListener(layoutChangeListener)
        bottomNavigation = null
        colorAnimator?.cancel()
        cornerAnimator?.cancel()
        visibilityAnimator?.cancel()
        animate().cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        const val INITIAL_STATE = 0

        @JvmStatic
        fun updateSwitchColors(
            toolbar: FloatingFeedToolbar,
            state: FeedState,
            argbEvaluator: ArgbEvaluator,
            fromColor: Int,
            fromTextColor: Int,
            animator: ValueAnimator,
        ) {
            val progress = animator.animatedValue as Float
            val colors = toolbar.palette.switchColors(state.tone)
            val targetColor = colors.first
            val targetTextColor = colors.second
            toolbar.setSwitchColors(
                Pair(
                    argbEvaluator.evaluate(progress, fromColor, targetColor) as Int,
                    argbEvaluator.evaluate(progress, fromTextColor, targetTextColor) as Int,
                )
            )
        }

        @JvmStatic
        fun updateSwitchCorner(
            toolbar: FloatingFeedToolbar,
            fromCorner: Float,
            targetCorner: Float,
            animator: ValueAnimator,
        ) {
            val progress = animator.animatedValue as Float
            toolbar.setSwitchCorner((fromCorner + (targetCorner - fromCorner) * progress).coerceAtLeast(0f))
        }

        @JvmStatic
        fun adjustBottomMargin(view: View, navigation: FramesBottomNavigationView) {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            // An INVISIBLE bar still counts, since only GONE drops the margin to 0.
            val margin = if (navigation.visibility == View.GONE) 0 else navigation.height
            // Assigning layoutParams requests a new layout, so an unchanged margin is left alone
            // to avoid extra layout passes.
            if (params.bottomMargin == margin) return
            params.bottomMargin = margin
            view.layoutParams = params
        }
    }
}
