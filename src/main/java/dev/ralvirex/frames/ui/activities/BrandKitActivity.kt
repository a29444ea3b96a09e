/*
 * Lets the user manage brand colours typed as hex in a dialog, logos picked as images and fonts
 * picked as documents, all stored through BrandKit. Each of the three containers is rebuilt from
 * BrandKit by its show method after every change, so the screen always mirrors the stored kit.
 * When the kit is locked the card is shown, the add buttons are disabled and onCreate returns
 * before any listener is attached or list is drawn, so the containers stay empty.
 */
package dev.ralvirex.frames.ui.activities

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.ralvirex.frames.R
import dev.ralvirex.frames.data.BrandKit
import dev.ralvirex.frames.databinding.ActivityBrandKitBinding
import dev.ralvirex.frames.ui.activities.base.BaseThemedActivity

/**
 * The Brand Kit studio tool: the user's colours, logos and fonts ([BrandKit]). Locked (the card
 * shows, nothing can be added) while [BrandKit.isUnlocked] says no. A tap on an item removes it.
 */
class BrandKitActivity : BaseThemedActivity() {

    private lateinit var binding: ActivityBrandKitBinding

    /**
     * The name before the last dot becomes the font name and the text after it the extension, with
     * "ttf" when there is no dot: "Brand.otf" gives "Brand" and "otf", "MyFont" gives "MyFont" and
     * "ttf". The list is redrawn whether or not adding worked.
     */
    private val fontPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri ?: return@registerForActivityResult
        val name = displayName(uri) ?: "font"
        val font = BrandKit.addFont(this, uri, name.substringBeforeLast('.'), name.substringAfterLast('.', "ttf"))
        if (font == null) Toast.makeText(this, R.string.brand_kit_font_failed, Toast.LENGTH_SHORT).show()
        showFonts()
    }

    private val logoPicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        // A name without a dot is kept whole; when no name can be found the logo gets an empty
        // name.
        BrandKit.addLogo(this, uri, displayName(uri)?.substringBeforeLast('.') ?: "")
        showLogos()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBrandKitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.brandKitToolbar.setNavigationOnClickListener { finish() }

        // Checked once per creation; unlocking while the screen is open has no effect until it is
        // recreated.
        val unlocked = BrandKit.isUnlocked(this)
        binding.brandKitLockedCard.visibility = if (unlocked) View.GONE else View.VISIBLE
        listOf(binding.brandKitAddColorBtn, binding.brandKitAddLogoBtn, binding.brandKitUploadFontBtn).forEach { it.isEnabled = unlocked }
        if (!unlocked) return

        binding.brandKitAddColorBtn.setOnClickListener { askColor() }
        binding.brandKitAddLogoBtn.setOnClickListener { logoPicker.launch("image/*") }
        // The generic binary and legacy font types are accepted too, so font files whose provider
        // does not report font/ttf or font/otf can still be picked.
        binding.brandKitUploadFontBtn.setOnClickListener { fontPicker.launch(arrayOf("font/ttf", "font/otf", "application/octet-stream", "application/x-font-ttf", "application/x-font-otf")) }
        showColors()
        showLogos()
        showFonts()
    }

    /**
     * Uses the provider's display name; when the query returns no cursor, no row or a null name,
     * the URI's last path segment is used, which may itself be null.
     */
    private fun displayName(uri: Uri): String? =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment

    private fun askColor() {
        val input = EditText(this).apply { hint = "#RRGGBB" }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.brand_kit_add_color)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val color = runCatching { Color.parseColor(input.text.toString().trim()) }.getOrNull()
                if (color == null) Toast.makeText(this, R.string.brand_kit_bad_color, Toast.LENGTH_SHORT).show()
                else BrandKit.addColor(this, color)
                showColors()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Converts dp to whole pixels by truncation: 40 dp at density 2.75 gives 110 px.
     */
    private fun size(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    private fun showColors() {
        binding.brandKitColorsContainer.removeAllViews()
        BrandKit.colors(this).forEach { color ->
            binding.brandKitColorsContainer.addView(View(this).apply {
                setBackgroundColor(color)
                // The mask drops the alpha byte, so 0xFF3366CC is described as "#3366CC".
                contentDescription = String.format("#%06X", color and 0xFFFFFF)
                setOnClickListener { BrandKit.removeColor(this@BrandKitActivity, color); showColors() }
            }, LinearLayout.LayoutParams(size(40), size(40)).apply { marginEnd = size(8) })
        }
    }

    private fun showLogos() {
        binding.brandKitLogosContainer.removeAllViews()
        val logos = BrandKit.logos(this)
        // The placeholder text is added only when the list is empty, so it never sits beside
        // logos.
        if (logos.isEmpty()) binding.brandKitLogosContainer.addView(TextView(this).apply { setText(R.string.brand_kit_no_logos) })
        logos.forEach { logo ->
            binding.brandKitLogosContainer.addView(ImageView(this).apply {
                // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
                // leaves the square blank.
                setImageBitmap(BitmapFactory.decodeFile(BrandKit.logoFile(this@BrandKitActivity, logo.id).path))
                contentDescription = logo.name
                setOnClickListener { BrandKit.removeLogo(this@BrandKitActivity, logo.id); showLogos() }
            }, LinearLayout.LayoutParams(size(64), size(64)).apply { marginEnd = size(8) })
        }
    }

    private fun showFonts() {
        binding.brandKitFontsContainer.removeAllViews()
        BrandKit.fonts(this).forEach { font ->
            binding.brandKitFontsContainer.addView(MaterialButton(this, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
                text = font.name
                // Each button's label is drawn in the font it names, so the list doubles as a
                // preview.
                typeface = BrandKit.resolveFontTypeface(this@BrandKitActivity, font.fontKey)
                setOnClickListener { BrandKit.removeFont(this@BrandKitActivity, font.id); showFonts() }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
