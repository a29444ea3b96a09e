/*
 * Shows a fixed three-row list: the app name with its version name and code, then the privacy
 * policy and the terms pages. The rows live in an in-memory list bound by an anonymous adapter;
 * tapping a row that has a link passes it to openLink, and the version row does nothing on tap.
 * The toolbar's home button finishes the activity.
 */
package dev.ralvirex.frames.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.ralvirex.frames.R
import dev.ralvirex.frames.databinding.ActivityRecyclerviewBinding
import dev.ralvirex.frames.databinding.ItemSettingsRowBinding
import dev.ralvirex.frames.extensions.context.appName
import dev.ralvirex.frames.extensions.context.currentVersionCode
import dev.ralvirex.frames.extensions.context.currentVersionName
import dev.ralvirex.frames.extensions.context.openLink
import dev.ralvirex.frames.ui.activities.base.BaseThemedActivity

/** The app, its version and its legal pages. */
class AboutActivity : BaseThemedActivity() {

    /**
     * One row: a null summary hides the summary line, and a null link hides the arrow and makes a
     * tap do nothing.
     */
    private class Item(val title: String, val summary: String?, val icon: Int, val link: String?)

    private lateinit var binding: ActivityRecyclerviewBinding
    /**
     * Typed as Any? and cast to RecyclerView in onCreate, so whatever the supplier yields must be
     * a RecyclerView or the cast throws. It is first read only after binding has been set.
     */
    private val recyclerView: Lazy<Any?> = lazy(ActivitySupplier(this, 0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecyclerviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.about)
        val items = listOf(
            Item(appName, "$currentVersionName ($currentVersionCode)", R.drawable.ic_wallpapers, null),
            Item(getString(R.string.privacy_policy), null, R.drawable.ic_details, getString(R.string.privacy_policy_link)),
            Item(getString(R.string.terms_conditions), null, R.drawable.ic_details, getString(R.string.terms_conditions_link)),
        )
        (recyclerView.value as RecyclerView).apply {
            // The adapter reads the local items list captured here, so the list is fixed for the
            // life of the activity.
            layoutManager = LinearLayoutManager(this@AboutActivity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = items.size

                // The holder keeps no view references; onBindViewHolder binds
                // ItemSettingsRowBinding to the same item view on each bind.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(ItemSettingsRowBinding.inflate(layoutInflater, parent, false).root) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val item = items[position]
                    val row = ItemSettingsRowBinding.bind(holder.itemView)
                    row.settingTitle.text = item.title
                    row.settingSummary.text = item.summary
                    // Visibility is set both ways because a recycled row keeps whatever the
                    // previous item left.
                    row.settingSummary.visibility = if (item.summary != null) View.VISIBLE else View.GONE
                    row.settingIcon.setImageResource(item.icon)
                    row.settingArrow.visibility = if (item.link != null) View.VISIBLE else View.GONE
                    // The listener is replaced on every bind, so a recycled row never opens the
                    // link of the item it showed before.
                    holder.itemView.setOnClickListener { item.link?.let(::openLink) }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button just closes the screen rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Reads the lateinit binding, so calling it before onCreate has inflated the layout throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun provideLazyValue(activity: AboutActivity): RecyclerView = activity.binding.recyclerView
    }
}
