package dev.ralvirex.frames.ui.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.transition.MaterialFade
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.Preferences
import dev.ralvirex.frames.data.PremiumDiagnostics
import dev.ralvirex.frames.data.viewmodels.LocalesViewModel
import dev.ralvirex.frames.extensions.context.appName
import dev.ralvirex.frames.extensions.context.boolean
import dev.ralvirex.frames.extensions.context.currentVersionCode
import dev.ralvirex.frames.extensions.context.currentVersionName
import dev.ralvirex.frames.extensions.context.hasNotificationsPermission
import dev.ralvirex.frames.extensions.context.isNightMode
import dev.ralvirex.frames.extensions.context.openLink
import dev.ralvirex.frames.extensions.context.resolveColor
import dev.ralvirex.frames.extensions.fragments.mdDialog
import dev.ralvirex.frames.extensions.fragments.message
import dev.ralvirex.frames.extensions.fragments.negativeButton
import dev.ralvirex.frames.extensions.fragments.positiveButton
import dev.ralvirex.frames.extensions.fragments.singleChoiceItems
import dev.ralvirex.frames.extensions.fragments.string
import dev.ralvirex.frames.extensions.fragments.title
import dev.ralvirex.frames.extensions.utils.lazyViewModel
import dev.ralvirex.frames.extensions.views.vibrate
import dev.ralvirex.frames.ui.GoogleMobileAdsConsentManager
import dev.ralvirex.frames.ui.activities.AboutActivity
import dev.ralvirex.frames.ui.activities.SettingsActivity
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity
import dev.ralvirex.frames.ui.activities.base.BasePermissionsRequestActivity
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Each call into the host uses an as? cast to SettingsActivity, BaseBillingActivity or
 * BasePermissionsRequestActivity. Under a host of another type, those actions are skipped rather
 * than failing.
 */
class ExpressiveSettingsFragment : Fragment() {
    /**
     * Lazy because requireContext() only works once the fragment is attached; the first use is in
     * onCreate.
     */
    private val preferences: Preferences by lazy { Preferences(requireContext()) }
    private val firebaseAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }

    /**
     * Assigned only by create(); a fragment built any other way keeps these defaults.
     */
    private var dashboardName: String = "Unknown"
    private var dashboardVersion: String = "-1"

    private val localesViewModel: LocalesViewModel by lazyViewModel()

    /**
     * Non-null only between onStart and onStop; registerAuthStateListener checks it so a second
     * listener is never added.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null
    /**
     * Last uid the listener saw, or null when signed out. onAuthStateChanged compares against it
     * to drop callbacks that bring no change, and to tell a fresh sign-in from a sign-out or a
     * user switch.
     */
    private var lastKnownAuthUid: String? = null
    /**
     * Counts taps on the version row toward DIAGNOSTICS_UNLOCK_TAPS. Every rebuild of the dynamic
     * rows resets it, so the taps must come in one run with no rebuild (such as a resume) in
     * between.
     */
    private var tapsToUnlockDiagnostics = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter fade is set only when animations are enabled; its length comes from the medium
        // motion duration resource, read as milliseconds.
        if (preferences.animationsEnabled) {
            val fade = MaterialFade()
            fade.duration = resources.getInteger(R.integer.motion_duration_medium).toLong()
            enterTransition = fade
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_expressive_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 1. Configurar Premium Card
        setupPremiumCard(view)

        // 2. Configurar Action Buttons (Share, Rate, Contact)
        setupActionButtons(view)

        // 3. Localización
        localesViewModel.loadAppLocales()

        // 4. Contenido Dinámico (Grupos y filas de configuración)
        setupDynamicContent(view)

        // 5. Legales y Footer
        setupLegalButtons(view)
        setupCopyright(view)
    }

    /**
     * The auth listener is tied to the started state, so a hidden fragment never rebuilds its
     * rows. Changes made while stopped still show, because registration seeds the current uid and
     * onResume rebuilds.
     */
    override fun onStart() {
        super.onStart()
        registerAuthStateListener()
    }

    override fun onStop() {
        // Removed before super.onStop so no callback arrives during or after the stop.
        unregisterAuthStateListener()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // From API 33 posting notifications needs a runtime permission. If it was revoked while
        // the preference was still on, the preference is switched off so the switch shows the real
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasNotificationsPermission = context?.hasNotificationsPermission == true
            if (preferences.notificationsEnabled && !hasNotificationsPermission) {
                preferences.notificationsEnabled = false
                view?.let { setupDynamicContent(it) }
            }
        }
        // Rebuilds on every resume so rows that depend on outside state are current after
        // returning from other screens. This covers the app locale, the signed-in user, the
        // subscription caches and the diagnostics unlock.
        view?.let { setupDynamicContent(it) }
        // Whether privacy options are required can change while the screen is away, so the
        // button's visibility is checked again.
        updatePrivacyOptionsButton()
    }

    // region --- Método Principal de Construcción de UI ---

    private fun setupDynamicContent(view: View) {
        val container = view.findViewById<LinearLayout>(R.id.dynamic_content)
        // Clearing first lets the method be called many times: from onResume, the auth listener,
        // the diagnostics unlock and account deletion. Without it, each call would append a second
        // copy of every group.
        container.removeAllViews()
        // A rebuild discards any partial tap count, so the unlock must start over after each
        // rebuild.
        tapsToUnlockDiagnostics = 0

        val googleColors = listOf(
                "#4285F4", "#34A853", "#FBBC05",
                "#673AB7", "#F44336", "#00BCD4", "#FF9800"
        )

        // Cada fila toma el siguiente color de la paleta, en orden
        var colorIndex = 0
        // The index advances on every call in row order, so a row's color depends on how many
        // palette rows come before it. With seven entries the eighth call wraps to the first color
        // (7 % 7 = 0). Signed-out users get one palette row in the account group and signed-in
        // users two, so later groups shift colors.
        fun nextColor(): Int = Color.parseColor(googleColors[colorIndex++ % googleColors.size])

        // One snapshot per rebuild; the account group and the logout button both decide from this
        // value.
        val currentUser = FirebaseAuth.getInstance().currentUser

        // Placed above all groups; addGoogleSignInButton itself adds nothing when a user is signed
        // in.
        addGoogleSignInButton(container)

        // --- 1. Interfaz ---
        addSettingsGroup(container, getString(R.string.interface_title)) { itemsContainer ->
            // Theme
            addSettingRow(
                    itemsContainer,
                    getString(R.string.app_theme),
                    Preferences.ThemeKey.fromValue(preferences.currentTheme.value).stringResId,
                    R.drawable.ic_palette,
                    iconColor = nextColor()
            ) { showThemeDialog() }

            // Idioma
            val currentLocale = AppCompatDelegate.getApplicationLocales().get(0)
            // get(0) is null when no app-specific locale is set, and then the default-language
            // label is shown.
            val currentLocaleName = currentLocale?.let { getCurrentLocaleName(it) } ?: getString(R.string.default_language)

            addSettingRow(
                    itemsContainer,
                    getString(R.string.app_language),
                    getString(R.string.app_language_summary, currentLocaleName),
                    R.drawable.ic_language_new,
                    iconColor = nextColor()
            ) { showLanguageDialog() }

            // AMOLED
            addSwitchRow(
                    itemsContainer,
                    getString(R.string.use_amoled_theme),
                    R.string.use_amoled_theme_summary,
                    R.drawable.ic_dark_mode,
                    preferences.usesAmoledTheme,
                    iconColor = nextColor()
            ) { isChecked -> onAmoledToggled(isChecked) }

            // Animaciones
            addSwitchRow(
                    itemsContainer,
                    getString(R.string.interface_animations),
                    R.string.interface_animations_summary,
                    R.drawable.ic_animation,
                    preferences.animationsEnabledPreference,
                    iconColor = nextColor()
            ) { isChecked -> onAnimationsToggled(isChecked) }
        }

        // --- 2. Datos y Almacenamiento ---
        val downloadsPath =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    "Pictures/JalveTix (public gallery folder)"
                } else {
                    // Below API 29 the configured downloads folder is shown; from API 29 a fixed
                    // description of the public gallery folder is used instead.
                    preferences.downloadsFolder.toString()
                }
        addSettingsGroup(container, getString(R.string.data_and_storage)) { itemsContainer ->
            // WiFi Only
            addSwitchRow(
                    itemsContainer,
                    getString(R.string.download_on_wifi_only),
                    R.string.download_on_wifi_only_summary,
                    R.drawable.ic_wifi,
                    preferences.shouldDownloadOnWiFiOnly,
                    iconColor = nextColor()
            ) { isChecked -> onWifiOnlyToggled(isChecked) }

            // No arrow, since tapping only shows the same path in a dialog.
            addSettingRow(
                    itemsContainer,
                    getString(R.string.download_location),
                    downloadsPath,
                    R.drawable.ic_download,
                    showArrow = false,
                    iconColor = nextColor()
            ) { onDownloadLocationClicked(downloadsPath) }
        }

        // --- 3. Notificaciones ---
        addSettingsGroup(container, getString(R.string.notifications)) { itemsContainer ->
            addSwitchRow(
                    itemsContainer,
                    getString(R.string.enable_notifications),
                    -1,
                    R.drawable.ic_notification,
                    preferences.notificationsEnabled,
                    "#F44336".toColorInt() // Google Red
            ) { isChecked -> onNotificationsToggled(isChecked) }
        }

        // --- 4. Cuenta y Sincronización ---
        addSettingsGroup(container, getString(R.string.account_and_sync)) { itemsContainer ->
            if (currentUser == null) {
                // Signed out: one row that starts sign-in through the host billing activity.
                addSettingRow(
                        itemsContainer,
                        getString(R.string.sign_in),
                        getString(R.string.sign_in_to_save_subscription),
                        R.drawable.ic_google_logo,
                        showArrow = true,
                        iconColor = nextColor()
                ) { onGoogleSignInRequested() }
            } else {
                // Falls back to the uid when the user has no display name; the click handler is
                // empty, so the row is informational.
                addSettingRow(
                        itemsContainer,
                        getString(R.string.signed_in_as),
                        currentUser.displayName ?: currentUser.uid,
                        R.drawable.ic_google_logo,
                        showArrow = false,
                        iconColor = nextColor()
                ) {}

                // The sync itself runs in the host billing activity; this row only triggers it.
                addSettingRow(
                        itemsContainer,
                        getString(R.string.sync_purchases_now),
                        getString(R.string.sync_purchases_now_summary),
                        R.drawable.ic_download,
                        showArrow = true,
                        iconColor = nextColor()
                ) { (activity as? BaseBillingActivity)?.syncPurchasesFromSettings() }

                // Uses a fixed color instead of nextColor(), so this row does not advance the
                // palette index.
                addSettingRow(
                        itemsContainer,
                        getString(R.string.delete_account_title),
                        getString(R.string.delete_account_summary),
                        R.drawable.ic_delete_account,
                        showArrow = true,
                        iconColor = "#E53935".toColorInt()
                ) { showDeleteAccountStepOneDialog() }
            }
        }

        // --- 5. Premium Tools ---
        if (preferences.premiumDiagnosticsUnlocked) {
            // Present only after the version row has been tapped enough times; the unlock is
            // stored in preferences, so it persists across rebuilds and launches.
            addSettingsGroup(container, getString(R.string.support_tools)) { itemsContainer ->
                addSettingRow(
                        itemsContainer,
                        getString(R.string.premium_diagnostics),
                        getString(R.string.premium_diagnostics_summary),
                        R.drawable.ic_info_outline_24,
                        showArrow = true,
                        iconColor = nextColor()
                ) { showPremiumDiagnostics() }
            }
        }

        // --- 6. Comunidad y Acerca de ---
        context?.let { ctx ->
            if (ctx.boolean(R.bool.show_versions_in_settings, true)) {
                // Shown only when the show_versions_in_settings boolean resource allows it; true
                // is the fallback passed to boolean().
                addSettingsGroup(container, getString(R.string.about)) { itemsContainer ->
                    // Opción Acerca de
                    addSettingRow(
                            itemsContainer,
                            getString(R.string.community),
                            null,
                            R.drawable.ic_details,
                            true,
                            nextColor()
                    ) { openAboutActivity() }

                    // Opción Versión (los toques desbloquean los diagnósticos)
                    val appName = context?.appName ?: getString(R.string.wallpapers)
                    // Formatted as the version name followed by the code in parentheses, for
                    // example "2.1.0 (42)".
                    val appVersion = "${context?.currentVersionName} (${context?.currentVersionCode})"
                    // Each tap feeds onAppVersionTapped, which counts toward unlocking the support
                    // tools group.
                    addSettingRow(
                            itemsContainer,
                            appName,
                            appVersion,
                            R.drawable.ic_wallpapers,
                            showArrow = false,
                            iconColor = nextColor()
                    ) { onAppVersionTapped() }
                }
            }
        }

        // --- 7. Suscripción (Premium) ---
        if (hasActivePlaySubscription()) {
            // Shown when the local caches report a Play subscription, as decided by
            // hasActivePlaySubscription.
            addSettingsGroup(container, getString(R.string.subscription)) { itemsContainer ->
                addSettingRow(
                    itemsContainer,
                    getString(R.string.manage_subscription),
                    getString(R.string.manage_subscription_summary),
                    R.drawable.ic_manage_subscription,
                    showArrow = true,
                    iconColor = nextColor()
                ) { openPlaySubscriptionSettings() }
            }
        }

        // Logout Button Expressive
        addLogoutButton(container, currentUser != null)
    }

    /**
     * Decides from local caches only, with no billing query. It returns true if
     * BillingEntitlementPrefs holds KEY_IS_SUBSCRIBED as true. Otherwise it needs premium_cache to
     * report both premium and an entitlement type equal to ENTITLEMENT_SUBSCRIPTION, ignoring
     * case. A premium cache of another entitlement type gives false.
     */
    private fun hasActivePlaySubscription(): Boolean {
        // A detached fragment reports no subscription.
        val context = context ?: return false

        val billingPrefs = context.getSharedPreferences(BILLING_ENTITLEMENT_PREFS, Context.MODE_PRIVATE)
        if (billingPrefs.getBoolean(KEY_IS_SUBSCRIBED, false)) {
            return true
        }

        val premiumCache = context.getSharedPreferences(PREMIUM_CACHE_PREFS, Context.MODE_PRIVATE)
        val hasPremiumCache = premiumCache.getBoolean(KEY_CACHE_IS_PREMIUM, false)
        // Kotlin's equals on a nullable String is false when the key is missing, so an absent type
        // counts as not a subscription.
        val isSubscriptionCache = premiumCache.getString(KEY_CACHE_ENTITLEMENT_TYPE, null)
            .equals(ENTITLEMENT_SUBSCRIPTION, ignoreCase = true)
        // Both conditions are needed: a subscription type alone, with the premium flag false,
        // still gives false.
        return hasPremiumCache && isSubscriptionCache
    }

    // region --- Helpers de Construcción de Vistas ---

    private fun addSettingsGroup(
            container: LinearLayout,
            title: String,
            content: (LinearLayout) -> Unit
    ) {
        val inflater = LayoutInflater.from(context)
        // The parent is passed only for layout params; attachToRoot is false, so the group is
        // added explicitly after its rows are filled.
        val groupView = inflater.inflate(R.layout.item_settings_box, container, false)

        groupView.findViewById<TextView>(R.id.group_title).text = title

        val itemsContainer = groupView.findViewById<LinearLayout>(R.id.items_container)
        // Ejecutar la lambda para añadir las filas dentro del contenedor de ítems
        content(itemsContainer)

        container.addView(groupView)
    }

    private fun addSettingRow(
            container: LinearLayout,
            title: String,
            @StringRes summaryRes: Int,
            @DrawableRes iconRes: Int,
            showArrow: Boolean = true,
            iconColor: Int? = null,
            onClick: () -> Unit
    ) {
        // -1 means "no summary"; any other value must be a valid string resource id.
        val summary = if (summaryRes != -1) getString(summaryRes) else null
        addSettingRow(container, title, summary, iconRes, showArrow, iconColor, onClick)
    }

    /**
     * Builds one clickable row from the shared row layout. The summary text is hidden when null,
     * the icon is tinted, and a soft background of the same color sits behind it. The arrow shows
     * or hides, and a click vibrates then runs onClick.
     */
    private fun addSettingRow(
            container: LinearLayout,
            title: String,
            summary: String?,
            @DrawableRes iconRes: Int,
            showArrow: Boolean = true,
            iconColor: Int? = null,
            onClick: () -> Unit
    ) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_settings_row, container, false)

        view.findViewById<TextView>(R.id.setting_title).text = title
        val summaryView = view.findViewById<TextView>(R.id.setting_summary)
        summaryView.text = summary
        // GONE rather than INVISIBLE, so rows without a summary collapse to the title height.
        summaryView.visibility = if (summary != null) View.VISIBLE else View.GONE

        val iconView = view.findViewById<ImageView>(R.id.setting_icon)
        iconView.setImageResource(iconRes)

        // Aplicar Color al Icono y al Fondo
        if (iconColor != null && iconColor != 0) {
            // A non-null, non-zero color tints the icon; zero is treated like null and gets the
            // default branch. SRC_IN keeps the drawable's shape from its alpha and fills it with
            // the color.
            iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            // Fondo con alpha 50/255 (~20% de opacidad)
            // Usamos setTint para el drawable del fondo
            val backgroundColor = Color.argb(50, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor))
            // The background keeps the icon color's RGB at alpha 50 of 255, about 20%, giving a
            // faint halo of the same hue behind the full-strength icon.
            view.findViewById<View>(R.id.icon_background).background.setTint(backgroundColor)
        } else {
            // Color por defecto si no se provee ninguno (Google Blue)
            val defaultColor = Color.parseColor("#4285F4")
            iconView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN)
            val backgroundColor = Color.argb(50, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor))
            // Same 50-of-255 alpha as the branch above, applied to the default color.
            view.findViewById<View>(R.id.icon_background).background.setTint(backgroundColor)
        }

        // Rows whose tap only shows information pass showArrow = false.
        view.findViewById<View>(R.id.setting_arrow).visibility =
                if (showArrow) View.VISIBLE else View.GONE

        view.setOnClickListener {
            // Haptic feedback comes before the handler, so it fires even when the handler opens a
            // dialog or recreates the activity.
            it.vibrate()
            onClick()
        }

        container.addView(view)
    }

    /** Añade una fila con un MaterialSwitch. */
    private fun addSwitchRow(
            container: LinearLayout,
            title: String,
            @StringRes summaryRes: Int,
            @DrawableRes iconRes: Int,
            checked: Boolean,
            iconColor: Int? = null,
            onToggle: (Boolean) -> Unit
    ) {
        // Reuses the same row layout as addSettingRow and turns on its switch, so both row kinds
        // share icon styling and spacing.
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_settings_row, container, false)

        view.findViewById<TextView>(R.id.setting_title).text = title
        // -1 hides the summary view, matching the sentinel in the resource-id overload of
        // addSettingRow.
        if (summaryRes != -1)
                view.findViewById<TextView>(R.id.setting_summary).text = getString(summaryRes)
        else view.findViewById<TextView>(R.id.setting_summary).visibility = View.GONE

        val iconView = view.findViewById<ImageView>(R.id.setting_icon)
        iconView.setImageResource(iconRes)

        // Aplicar Color al Icono y al Fondo (reutilizado)
        if (iconColor != null && iconColor != 0) {
            // Same icon and background tint rules as addSettingRow: zero or null falls back to the
            // default color, and the background uses alpha 50.
            iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            val backgroundColor = Color.argb(50, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor))
            view.findViewById<View>(R.id.icon_background).background.setTint(backgroundColor)
        } else {
            // Color por defecto si no se provee ninguno (Google Blue)
            val defaultColor = Color.parseColor("#4285F4")
            iconView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN)
            val backgroundColor = Color.argb(50, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor))
            view.findViewById<View>(R.id.icon_background).background.setTint(backgroundColor)
        }

        val switchView = view.findViewById<MaterialSwitch>(R.id.setting_switch)
        switchView.visibility = View.VISIBLE
        // The checked state is set before the listener is attached, so building the row does not
        // call onToggle with the stored value.
        switchView.isChecked = checked

        // Accent choice: the stored adaptive accent is used only when night mode or AMOLED is on
        // and the stored value is non-zero. Otherwise the theme's colorSecondary is used, with a
        // fixed fallback if the attribute does not resolve.
        val isNight = requireContext().isNightMode || preferences.usesAmoledTheme
        val themeAccentColor =
            requireContext().resolveColor(
                com.google.android.material.R.attr.colorSecondary,
                "#812DEB".toColorInt()
            )

        val adaptiveAccentColor = preferences.adaptiveAccentColor
        val accentColor = if(isNight && adaptiveAccentColor != 0) adaptiveAccentColor else themeAccentColor

        // The checked state set comes first. ColorStateList uses the first state set that matches,
        // so index 0 of each color array applies when checked and index 1 otherwise.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val thumbColors = intArrayOf(
            accentColor,
            requireContext().resolveColor(com.google.android.material.R.attr.colorOutline, Color.GRAY)
        )
        switchView.thumbTintList = ColorStateList(states, thumbColors)

        // The checked track is the accent at alpha 80 of 255, about 31%, so the thumb stands out
        // against it.
        val trackColors = intArrayOf(
            ColorUtils.setAlphaComponent(accentColor, 80), // Color con 80 de 255 de opacidad
            requireContext().resolveColor(com.google.android.material.R.attr.colorSurfaceVariant, Color.DKGRAY)
        )
        switchView.trackTintList = ColorStateList(states, trackColors)

        // Luminance runs from 0 to 1; above 0.5 the checked thumb icon is black, otherwise white.
        // A pale yellow accent gets a black icon, a deep purple one a white icon.
        val lum = ColorUtils.calculateLuminance(accentColor)
        val thumbIconColor = if (lum > 0.5) Color.BLACK else Color.WHITE

        val iconColors = intArrayOf(
            thumbIconColor,
            requireContext().resolveColor(com.google.android.material.R.attr.colorSurfaceVariant, Color.DKGRAY)
        )
        switchView.thumbIconTintList = ColorStateList(states, iconColors)

        // Fires for taps on the switch itself and for row taps, since those call toggle().
        switchView.setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.vibrate()
            onToggle(isChecked)
        }

        // A row tap toggles the switch, which runs the checked listener. So onToggle runs once per
        // tap whether the user hits the switch or the rest of the row.
        view.setOnClickListener {
            it.vibrate()
            switchView.toggle()
        }

        container.addView(view)
    }

    /** Añade el botón de cerrar sesión con estilo Expresivo. */
    private fun addLogoutButton(container: LinearLayout, isSignedIn: Boolean) {
        // Signed-out users get no logout button; the sign-in button above the groups takes its
        // role.
        if (!isSignedIn) return

        val inflater = LayoutInflater.from(context)
        val button =
                inflater.inflate(R.layout.item_settings_logout_button, container, false) as MaterialButton
        button.setOnClickListener { onLogoutClicked(it) }
        container.addView(button)
    }

    private fun addGoogleSignInButton(container: LinearLayout) {
        // Returns early when signed in, so at most one of the sign-in and logout buttons appears
        // per rebuild.
        if (FirebaseAuth.getInstance().currentUser != null) return
        val inflater = LayoutInflater.from(context)
        val button =
            inflater.inflate(R.layout.item_google_sign_in_button, container, false) as MaterialButton
        button.setOnClickListener { onGoogleSignInClicked(it) }
        container.addView(button)
    }

    // endregion

    // region --- Handlers de Eventos ---

    /** Copia el contenido del diálogo de diagnóstico premium al portapapeles. */
    private fun copyPremiumDiagnostics(message: String) {
        val ctx = requireContext()
        val clipboard = ctx.getSystemService(ClipboardManager::class.java)
        // getSystemService can return null; the user then gets a failure toast instead of a silent
        // no-op.
        if (clipboard == null) {
            Toast.makeText(ctx, R.string.copy_premium_diagnostics_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // The label is only shown by the system clipboard UI; the copied text is the full report.
        val clip = ClipData.newPlainText("Premium diagnostics", message)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(ctx, R.string.premium_diagnostics_copied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Abre Play Store directamente en Suscripciones para la SKU de suscripción activa/cacheada.
     * Si no hay SKU conocida, abre la pantalla general de suscripciones.
     */
    private fun openPlaySubscriptionSettings() {
        // A detached fragment cannot start activities, so the call is dropped.
        val context = context ?: return
        val subscriptionId = activeSubscriptionProductId()
        
        // With a known product id, the URL carries sku and package query parameters, both
        // URL-encoded. Otherwise it opens the general subscriptions page.
        val uri = if (!subscriptionId.isNullOrBlank()) {
            "$PLAY_SUBSCRIPTIONS_URL?sku=${Uri.encode(subscriptionId)}&package=${Uri.encode(context.packageName)}".toUri()
        } else {
            PLAY_SUBSCRIPTIONS_URL.toUri()
        }

        // First attempt is pinned to the Play Store package so the page opens in the store app.
        val playIntent = Intent(Intent.ACTION_VIEW, uri)
            .setPackage(PLAY_STORE_PACKAGE)

        // runCatching absorbs failures such as no matching activity. The second attempt drops the
        // package so any handler, such as a browser, may open the URI. The toast appears only if
        // both attempts fail.
        val opened = runCatching {
            startActivity(playIntent)
        }.isSuccess || runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }.isSuccess

        if (!opened) {
            Toast.makeText(
                context,
                getString(R.string.play_store_unavailable),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Counts version-row taps until diagnostics unlock; once unlocked, further taps only report
     * that fact.
     */
    private fun onAppVersionTapped() {
        val ctx = context ?: return

        if (preferences.premiumDiagnosticsUnlocked) {
            tapsToUnlockDiagnostics = 0
            Toast.makeText(ctx, R.string.premium_diagnostics_already_unlocked, Toast.LENGTH_SHORT)
                .show()
            return
        }

        // remaining = DIAGNOSTICS_UNLOCK_TAPS - taps, so with 7 taps needed the fourth tap leaves
        // 3.
        tapsToUnlockDiagnostics++
        val remaining = DIAGNOSTICS_UNLOCK_TAPS - tapsToUnlockDiagnostics
        // The seventh tap reaches 0: the counter resets and the unlock is stored. The rebuild then
        // adds the support tools group and resets the counter again.
        if (remaining <= 0) {
            tapsToUnlockDiagnostics = 0
            preferences.premiumDiagnosticsUnlocked = true
            Toast.makeText(ctx, R.string.premium_diagnostics_unlocked, Toast.LENGTH_LONG).show()
            view?.let { setupDynamicContent(it) }
            return
        }

        // Only the last DIAGNOSTICS_COUNTDOWN_FROM steps are announced. With 7 and 3, taps 1 to 3
        // are silent, taps 4, 5 and 6 show 3, 2 and 1, and tap 7 unlocks.
        if (remaining <= DIAGNOSTICS_COUNTDOWN_FROM) {
            Toast.makeText(
                ctx,
                resources.getQuantityString(
                    R.plurals.premium_diagnostics_unlock_countdown,
                    remaining,
                    remaining
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The stored flag is read when the theme is applied, so the activity is recreated to show it
     * at once.
     */
    private fun onAmoledToggled(isChecked: Boolean) {
        preferences.usesAmoledTheme = isChecked
        activity?.recreate()
    }

    /**
     * Only stored; nothing is recreated, so the current screen keeps its present transitions.
     */
    private fun onAnimationsToggled(isChecked: Boolean) {
        preferences.animationsEnabledPreference = isChecked
    }

    private fun onWifiOnlyToggled(isChecked: Boolean) {
        preferences.shouldDownloadOnWiFiOnly = isChecked
    }

    /**
     * The preference is stored first. Turning it on without permission asks the host to request
     * it. If the request is denied, the check in onResume turns the preference back off on API 33
     * and later.
     */
    private fun onNotificationsToggled(isChecked: Boolean) {
        preferences.notificationsEnabled = isChecked
        if (isChecked) {
            val ctx = context
            if (ctx != null && !ctx.hasNotificationsPermission) {
                (activity as? BasePermissionsRequestActivity)?.requestNotificationsPermission()
            }
        }
    }

    /**
     * After sign-out the auth listener sees the uid turn null and rebuilds the rows.
     */
    private fun onLogoutClicked(view: View) {
        view.vibrate()
        (activity as? BaseBillingActivity)?.signOutGoogle()
    }

    /**
     * Used by the sign-in row inside the account group; it does the same as the standalone button
     * but with no haptic.
     */
    private fun onGoogleSignInRequested() {
        (activity as? BaseBillingActivity)?.initiateGoogleSignIn()
    }

    private fun onGoogleSignInClicked(view: View) {
        view.vibrate()
        (activity as? BaseBillingActivity)?.initiateGoogleSignIn()
    }

    /**
     * The dialog repeats the path shown in the row summary, which may be too long to fit there.
     */
    private fun onDownloadLocationClicked(path: String) {
        showDialog {
            title(R.string.download_location)
            message(path)
            positiveButton(android.R.string.ok) { it.dismiss() }
        }
    }

    private fun openAboutActivity() {
        startActivity(Intent(requireContext(), AboutActivity::class.java))
    }

    // endregion

    // region --- Métodos y Handlers de UI Auxiliares ---

    /** Configura los botones de Compartir, Calificar y Contactar. */
    private fun setupActionButtons(view: View) {
        // Same palette as the dynamic rows, but the buttons pick fixed indices, so their colors do
        // not depend on row order.
        val googleColors = listOf(
            "#4285F4","#34A853", "#FBBC05",
            "#673AB7", "#F44336", "#00BCD4", "#FF9800"
        )

        // Helper para aplicar tint seguro con alpha (50 = ~20% opacidad)
        fun fillTint(button: MaterialButton?, color: Int) {
            // The background uses the color at alpha 50 of 255, about 20%, while the text and icon
            // use it at full strength.
            button?.backgroundTintList = ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, 50))
            button?.setTextColor(color)
            button?.setIconTint(ColorStateList.valueOf(color))
        }

        // A missing view id is skipped, so a layout without one of these buttons still works.
        fun setupButton(id: Int, colorIndex: Int, onClick: () -> Unit) {
            val btn = view.findViewById<MaterialButton>(id)
            if (btn != null) {
                // Color base
                val baseColor = googleColors[colorIndex % googleColors.size].toColorInt()
                fillTint(btn, baseColor)

                btn.setOnClickListener { view ->
                    view.vibrate()
                    onClick()
                }
            }
        }

        // Palette indices 1, 2 and 5 give share, rate and contact fixed, distinct colors; the
        // modulo keeps any larger index in range.
        setupButton(R.id.btn_share_app, 1) { shareApp() }
        setupButton(R.id.btn_rate_app, 2) { rateApp() }
        setupButton(R.id.btn_contact_us, 5) { contactUs() }
    }

    /** Configura el botón de la tarjeta Premium. */
    private fun setupPremiumCard(view: View) {
        val card = view.findViewById<View>(R.id.premium_card)
        // Premium users do not see the card; its button listener is still attached below.
        if (Preferences(requireContext()).isPremium) {
            card.visibility = View.GONE
        }

        val btn = card.findViewById<View>(R.id.btn_get_started)
        btn.setOnClickListener { onPremiumCardClicked(it) }
    }

    private fun onPremiumCardClicked(view: View) {
        view.vibrate()
        (activity as? BaseBillingActivity)?.showDonationsDialog()
    }

    // endregion

    private fun rateApp() {
        // The market scheme needs a store app to handle it; a new-task flag is set on this first
        // attempt only.
        val goToMarket = Intent(Intent.ACTION_VIEW, "market://details?id=${context?.packageName}".toUri())
        goToMarket.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            // Reached when no app handles the market URI; the web store page opens instead.
            startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=${context?.packageName}".toUri()))
        }
    }

    private fun shareApp() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val appPackage = context?.packageName
        // The package name is formatted into the share text resource so the message can point at
        // the app's store listing.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, appPackage))
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_this_app)))
    }

    private fun contactUs() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // A mailto URI with ACTION_SENDTO limits the chooser to email apps; only the subject is
        // prefilled.
        emailIntent.data = "mailto:contact@app.example".toUri()
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_subject))
        startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_us)))
    }

    /**
     * Reached only after both confirmation dialogs. It checks for a signed-in user, calls the
     * server-side deletion, and on success clears local entitlements through the host and rebuilds
     * the rows. On failure it shows an error toast.
     */
    private fun deleteSignedInAccount() {
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.delete_account_not_signed_in),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Bound to the view lifecycle, so the coroutine is cancelled if the view is destroyed
        // while the call is pending.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Calls the deleteAccountData callable function with no data; await suspends until
                // it finishes and throws if it fails.
                FirebaseFunctions.getInstance()
                    .getHttpsCallable("deleteAccountData")
                    .call()
                    .await()

                (activity as? BaseBillingActivity)?.clearLocalEntitlementsAfterAccountDeletion()
                Toast.makeText(
                    requireContext(),
                    getString(R.string.delete_account_success),
                    Toast.LENGTH_LONG
                ).show()
                // Rebuilds so the subscription and account rows reflect the cleared entitlements.
                setupDynamicContent(requireView())
            } catch (error: Exception) {
                // A Functions error shows the server's message when it has one; any other error
                // shows the generic failure text.
                val message = when (error) {
                    is FirebaseFunctionsException -> error.message ?: getString(R.string.delete_account_failed)
                    else -> getString(R.string.delete_account_failed)
                }
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun setupLegalButtons(view: View) {
        view.findViewById<View>(R.id.btn_privacy_policy).setOnClickListener { onPrivacyPolicyClicked(it) }
        view.findViewById<View>(R.id.btn_terms_service).setOnClickListener { onTermsClicked(it) }
        view.findViewById<View>(R.id.btn_privacy_choices).setOnClickListener { onPrivacyChoicesClicked(it) }
        // The privacy choices button starts hidden or shown by the current consent requirement,
        // and onResume refreshes it.
        updatePrivacyOptionsButton()
    }

    private fun onPrivacyPolicyClicked(view: View) {
        view.vibrate()
        context?.openLink(string(R.string.privacy_policy_link))
    }

    private fun onTermsClicked(view: View) {
        view.vibrate()
        context?.openLink(string(R.string.terms_conditions_link))
    }

    private fun onPrivacyChoicesClicked(view: View) {
        view.vibrate()
        // The consent form needs an Activity, so a detached fragment does nothing.
        val activity = activity ?: return
        GoogleMobileAdsConsentManager.getInstance(activity.applicationContext)
            .showPrivacyOptionsForm(activity) { formError ->
                if (formError != null && isAdded) {
                    // The form callback may arrive after the fragment is detached, so isAdded
                    // guards requireContext().
                    Toast.makeText(requireContext(), formError.message, Toast.LENGTH_SHORT).show()
                }
                // Runs after every form result, error or not, since the requirement may have
                // changed.
                updatePrivacyOptionsButton()
            }
    }

    private fun updatePrivacyOptionsButton() {
        val ctx = context ?: return
        // The button is visible only while the consent manager reports that privacy options are
        // required.
        val required = GoogleMobileAdsConsentManager.getInstance(ctx.applicationContext).isPrivacyOptionsRequired()
        view?.findViewById<View>(R.id.btn_privacy_choices)?.visibility = if (required) View.VISIBLE else View.GONE
    }

    private fun showPremiumDiagnostics() {
        val ctx = requireContext()
        // The report is built before the dialog, and the same text is shown and, if asked, copied.
        val message = PremiumDiagnostics.buildSupportReport(ctx)

        val dialog = ctx.mdDialog {
            title(R.string.premium_diagnostics)
            message(message)
            negativeButton(R.string.close) { it.dismiss() }
            positiveButton(R.string.copy_diagnostics) {
                copyPremiumDiagnostics(message)
                it.dismiss()
            }
        }

        // Under a SettingsActivity host the dialog goes through its showDialog; otherwise it is
        // shown directly.
        if (activity is SettingsActivity) {
            (activity as SettingsActivity).showDialog(dialog)
        } else {
            dialog.show()
        }
        // Best-effort: allow long-press selection of diagnostics text.
        dialog.findViewById<TextView>(android.R.id.message)?.apply {
            // The message view exists only after the dialog is shown, which is why this runs after
            // show(); a null view is skipped.
            setTextIsSelectable(true)
            typeface = Typeface.MONOSPACE
        }
    }

    /**
     * Only a SettingsActivity host shows the dialog; under any other host nothing appears. The
     * result is true in every case.
     */
    private fun showDialog(options: MaterialAlertDialogBuilder.() -> MaterialAlertDialogBuilder): Boolean {
        (activity as? SettingsActivity)?.showDialog(requireContext().mdDialog(options))
        return true
    }

    /**
     * First of two confirmations; Continue opens the second, and only the second triggers
     * deletion.
     */
    private fun showDeleteAccountStepOneDialog() {
        showDialog {
            title(R.string.delete_account_title)
            message(R.string.delete_account_warning_step_1)
            negativeButton(android.R.string.cancel) { it.dismiss() }
            positiveButton(R.string.continue_text) {
                it.dismiss()
                showDeleteAccountStepTwoDialog()
            }
        }
    }

    private fun showDeleteAccountStepTwoDialog() {
        showDialog {
            title(R.string.delete_account_final_title)
            message(R.string.delete_account_warning_step_2)
            negativeButton(android.R.string.cancel) { it.dismiss() }
            positiveButton(R.string.delete_account_action) {
                it.dismiss()
                // The dialog is dismissed before the deletion starts, so its result is reported by
                // toast.
                deleteSignedInAccount()
            }
        }
    }

    private fun showLanguageDialog() {
        // Reloads the locale list so the dialog uses fresh data.
        localesViewModel.loadAppLocales()
        val currentLocale = AppCompatDelegate.getApplicationLocales().get(0)
        val locales = localesViewModel.locales

        showDialog {
            title(R.string.app_language)
            singleChoiceItems(
                locales.map { locale -> locale.name },
                locales.indexOfFirst { it.tag == currentLocale?.toLanguageTag() }
            )
            // Applies the selected locale, if any, through AppCompat, which then updates the app's
            // configuration.
            positiveButton(android.R.string.ok) {
                val list = (it as? AlertDialog)?.listView
                // The checked count is 0 when nothing is selected. For example, if the current
                // locale is not in the list, the preselected index is -1, and OK then changes
                // nothing.
                val checked = list?.checkedItemCount ?: 0
                if (checked > 0) {
                    val localeIndex = list?.checkedItemPosition ?: -1
                    val locale = locales.getOrNull(localeIndex)
                    // An index outside the list gives a null locale; if the parsed list is empty,
                    // the empty locale list is applied instead, which makes the app follow the
                    // system language.
                    var localeList = LocaleListCompat.forLanguageTags(locale?.tag)
                    if (localeList.isEmpty) {
                        localeList = LocaleListCompat.getEmptyLocaleList()
                    }
                    AppCompatDelegate.setApplicationLocales(localeList)
                }
                it.dismiss()
            }
        }
    }

    private fun showThemeDialog() {
        showDialog {
            title(R.string.app_theme)
            // The stored theme's value is the preselected index, so the order of the app_themes
            // array must match the ThemeKey values.
            singleChoiceItems(R.array.app_themes, preferences.currentTheme.value)
            positiveButton(android.R.string.ok) {
                val list = (it as? AlertDialog)?.listView
                val checked = list?.checkedItemCount ?: 0
                if (checked > 0) {
                    val themeIndex = list?.checkedItemPosition ?: -1
                    // The checked position is turned back into a ThemeKey, and the activity is
                    // recreated so the new theme takes effect.
                    preferences.currentTheme = Preferences.ThemeKey.fromValue(themeIndex)
                    activity?.recreate()
                }
                it.dismiss()
            }
        }
    }

    /**
     * Auth callback: it ignores callbacks while detached and those whose uid has not changed.
     * Otherwise it stores the new uid and rebuilds the rows, showing a sign-in toast only on a
     * move from signed out to signed in.
     */
    private fun onAuthStateChanged(auth: FirebaseAuth) {
        val ctx = context ?: return
        if (!isAdded) return

        val authUid = auth.currentUser?.uid
        if (authUid == lastKnownAuthUid) return

        // null to "abc" shows the toast; "abc" to null (sign-out) or "abc" to "xyz" (switch)
        // rebuilds silently.
        val shouldShowSignInMessage = lastKnownAuthUid == null && authUid != null
        lastKnownAuthUid = authUid
        view?.let { setupDynamicContent(it) }

        if (shouldShowSignInMessage) {
            Toast.makeText(ctx, getString(R.string.sign_in_success), Toast.LENGTH_SHORT).show()
        }
    }

    private fun registerAuthStateListener() {
        if (authStateListener != null) return
        // Firebase calls a new listener once with the current state; seeding the uid here makes
        // that first call find no change.
        lastKnownAuthUid = firebaseAuth.currentUser?.uid
        authStateListener = FirebaseAuth.AuthStateListener(::onAuthStateChanged)
        // Non-null here because it was assigned on the line above.
        firebaseAuth.addAuthStateListener(authStateListener!!)
    }

    private fun unregisterAuthStateListener() {
        authStateListener?.let { listener ->
            firebaseAuth.removeAuthStateListener(listener)
        }
        // Cleared so the next onStart registers a fresh listener.
        authStateListener = null
    }

    private fun getCurrentLocaleName(locale: Locale): String {
        // Prefers the locale's name in its own language, falling back to the name in the default
        // locale when that is empty.
        val name = locale.getDisplayName(locale)
        return if (name.isEmpty()) locale.displayName else name
    }

    private fun setupCopyright(view: View) {
        val copyrightTextView = view.findViewById<TextView>(R.id.copyright_text)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        copyrightTextView.text = getString(R.string.copyright_notice, currentYear)
    }

    companion object {
        const val TAG = "expressive_settings_fragment"

        /**
         * Builds the fragment and assigns the dashboard fields directly on the new instance.
         */
        fun create(dashboardName: String, dashboardVersion: String): ExpressiveSettingsFragment {
            val fragment = ExpressiveSettingsFragment()
            fragment.dashboardName = dashboardName
            fragment.dashboardVersion = dashboardVersion
            return fragment
        }

        /**
         * Taps needed on the version row to unlock diagnostics.
         */
        private const val DIAGNOSTICS_UNLOCK_TAPS = 7
        /**
         * How many of the final steps get a countdown toast.
         */
        private const val DIAGNOSTICS_COUNTDOWN_FROM = 3

        /**
         * SharedPreferences files and keys read by hasActivePlaySubscription and
         * activeSubscriptionProductId; this class only reads them.
         */
        private const val PREMIUM_CACHE_PREFS = "premium_cache"
        private const val BILLING_ENTITLEMENT_PREFS = "BillingEntitlementPrefs"
        private const val KEY_CACHE_IS_PREMIUM = "is_premium"
        private const val KEY_CACHE_ENTITLEMENT_TYPE = "entitlement_type"
        private const val KEY_CACHE_PRODUCT_ID = "product_id"
        private const val KEY_IS_SUBSCRIBED = "isSubscribed"
        private const val KEY_GUEST_SUBS_PRODUCT_ID = "guest_product_id_subs"
        private const val ENTITLEMENT_SUBSCRIPTION = "subscription"
        private const val PLAY_STORE_PACKAGE = "com.android.vending"
        private const val PLAY_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions"
    }

    /**
     * Obtiene el productId de suscripción activa en Play desde SharedPreferences.
     * Usa premium_cache y BillingEntitlementPrefs como fuente.
     */
    private fun activeSubscriptionProductId(): String? {
        // Returns the cached product id when premium_cache marks a subscription and the id is
        // non-blank. Otherwise it returns the guest subscription product id from
        // BillingEntitlementPrefs, and a blank value there becomes null. A null result makes
        // openPlaySubscriptionSettings open the general subscriptions page.
        val ctx = context ?: return null
        val premiumCache = ctx.getSharedPreferences(PREMIUM_CACHE_PREFS, Context.MODE_PRIVATE)
        val isSubscription = premiumCache.getString(KEY_CACHE_ENTITLEMENT_TYPE, null)
            .equals(ENTITLEMENT_SUBSCRIPTION, ignoreCase = true)
        if (isSubscription) {
            // Returns early with the cached id; a blank or missing id falls through to the guest
            // value.
            premiumCache.getString(KEY_CACHE_PRODUCT_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        }
        val billingPrefs = ctx.getSharedPreferences(BILLING_ENTITLEMENT_PREFS, Context.MODE_PRIVATE)
        return billingPrefs.getString(KEY_GUEST_SUBS_PRODUCT_ID, null)?.takeIf { it.isNotBlank() }
    }

}
