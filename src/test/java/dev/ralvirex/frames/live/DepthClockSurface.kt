/*
 * Lets tests run a wallpaper engine without a real window. BitmapSurface gives the engine a holder
 * whose every canvas draws into one bitmap. attach installs the internal engine wrapper from which
 * the engine reads its host flags. Call attach before driving the engine's lifecycle callbacks
 * with the surface, then read the drawn frame from the bitmap.
 */
package dev.ralvirex.frames.live

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.service.wallpaper.WallpaperService
import android.view.Surface
import android.view.SurfaceHolder
import org.robolectric.util.ReflectionHelpers

/** The surface a wallpaper host hands the engine: here a bitmap that keeps the last posted frame. */
class BitmapSurface(width: Int, height: Int) : SurfaceHolder {
    val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    /**
     * Both overloads return a new canvas on the same bitmap and ignore the dirty rectangle, so
     * each lock draws over whatever the previous frame left.
     */
    override fun lockCanvas(): Canvas = Canvas(bitmap)
    override fun lockCanvas(dirty: Rect?): Canvas = Canvas(bitmap)
    /**
     * Posting does nothing, because the pixels are already in the bitmap.
     */
    override fun unlockCanvasAndPost(canvas: Canvas) = Unit
    override fun addCallback(callback: SurfaceHolder.Callback?) = Unit
    override fun removeCallback(callback: SurfaceHolder.Callback?) = Unit
    override fun isCreating() = false
    @Deprecated("") override fun setType(type: Int) = Unit
    override fun setFixedSize(width: Int, height: Int) = Unit
    override fun setSizeFromLayout() = Unit
    override fun setFormat(format: Int) = Unit
    override fun setKeepScreenOn(screenOn: Boolean) = Unit
    override fun getSurface(): Surface? = null
    /**
     * The reported frame follows the bitmap's size, so an engine that sizes itself from it matches
     * the test's dimensions.
     */
    override fun getSurfaceFrame() = Rect(0, 0, bitmap.width, bitmap.height)
}

/** Attaches [engine] the way the wallpaper host does, for one screen, not as a preview. */
fun attach(engine: WallpaperService.Engine, which: Int = WallpaperManager.FLAG_SYSTEM) {
    val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
    val unsafe = ReflectionHelpers.getStaticField<Any>(Class.forName("sun.misc.Unsafe"), "theUnsafe")
    // Unsafe.allocateInstance creates the wrapper without running any constructor, so only the
    // fields set below hold values.
    val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
    ReflectionHelpers.setField(wrapper, "mIsPreview", false)
    ReflectionHelpers.setField(wrapper, "mWhich", which)
    // The engine now points at a non-preview wrapper for the screen given by which, FLAG_SYSTEM by
    // default.
    ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
}
