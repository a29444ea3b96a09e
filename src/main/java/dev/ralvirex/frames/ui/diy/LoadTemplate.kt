package dev.ralvirex.frames.ui.diy

import android.view.View

suspend fun DiyWallpaperActivity.loadTemplate(
    canvasView: DiyCanvasView,
    template: DiyTemplates.DiyTemplate
) {
    // Fixed 1080-wide background; the height follows the canvas aspect.
    val bgHeight = (1080 / canvasView.canvasAspect).toInt()
    // E.g. canvasAspect 0.5 gives 1080×2160; toInt truncates any fraction.
    val (bgBitmap, layers) = buildTemplateBackground(template, 1080, bgHeight)
    if (bgBitmap != null) {
        canvasView.setBackgroundBitmap(bgBitmap)
    } else {
        canvasView.setBackgroundColorValue(template.backgroundColor)
    }
    layers.forEach { canvasView.addLayer(it) }
    // Clears any selection left by the added layers.
    canvasView.selectLayer(null)
    canvasView.restartEffects()
    userTouchedBackground = true
    updateEmptyHint()
    // The spinner is hidden before slots are filled, so the template shows while slot images load.
    loading?.visibility = View.GONE

    // Fill the template's image slots with any URLs passed in the intent.
    val slotUrls = intent.getStringArrayListExtra("diy_slot_urls")?.toList() ?: emptyList()
    // Without slot URLs the template keeps its slots empty.
    if (slotUrls.isEmpty()) return
    DiySampleImages.fillSlots(this@loadTemplate, canvasView.layers, slotUrls)
    val slotImages = canvasView.layers.filterIsInstance<DiyLayer.ImageLayer>().filter { it.isSlot }
    // Build the slot renders off the main thread, then commit them here.
    buildSlotRenders(slotImages).forEach { (slot, result) -> slot.commitRender(result) }
    // Notify once after all slots are committed.
    canvasView.notifyLayerChanged()
}
