/*
 * Shows the settings screen: it inflates the shared fragments layout, makes its toolbar the action
 * bar with an up arrow and the settings title, and places the settings fragment into the container
 * on a first start. It also holds at most one dialog at a time for the fragment, and dismisses it
 * when the screen is destroyed.
 */
package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import dev.ralvirex.frames.R
import dev.ralvirex.frames.databinding.ActivityFragmentsBinding
import dev.ralvirex.frames.extensions.context.currentVersionName
import dev.ralvirex.frames.ui.activities.base.BaseBillingActivity
import dev.ralvirex.frames.ui.fragments.ExpressiveSettingsFragment

/** Hosts the settings; the fragment's dialogs are shown (and dismissed with the screen) here. */
class SettingsActivity : BaseBillingActivity() {

    /**
     * Assigned first in onCreate. provideToolbar reads it, so anything that reaches it earlier
     * hits an uninitialised lateinit.
     */
    private lateinit var binding: ActivityFragmentsBinding
    private val settingsFragment: Lazy<Any?> = lazy(SettingsActivitySupplier(this, 0))
    /**
     * First read in onCreate, after binding is set, and cast to Toolbar there.
     */
    private val toolbar: Lazy<Any?> = lazy(SettingsActivitySupplier(this, 1))
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(toolbar.value as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.settings)
        // On recreation the fragment manager restores the fragment it already holds, so it is
        // placed only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragments_container, settingsFragment.value as ExpressiveSettingsFragment, ExpressiveSettingsFragment.TAG)
                .commit()
        }
    }

    fun showDialog(dialog: AlertDialog) {
        // Dismisses any dialog shown before, so only the newest one stays tracked and open.
        this.dialog?.dismiss()
        this.dialog = dialog
        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow closes this screen rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Dismissed before the window goes away, so an open dialog is not left attached to a
        // destroyed activity.
        dialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        /**
         * A null version name becomes an empty string before it reaches the fragment.
         */
        @JvmStatic
        fun provideSettingsFragment(activity: SettingsActivity): ExpressiveSettingsFragment =
            ExpressiveSettingsFragment.create(activity.getString(R.string.app_name), activity.currentVersionName.orEmpty())

        @JvmStatic
        fun provideToolbar(activity: SettingsActivity): Toolbar = activity.binding.toolbar
    }
}
