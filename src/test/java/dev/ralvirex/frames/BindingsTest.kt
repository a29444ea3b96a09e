/*
 * Checks under Robolectric that every generated view-binding class can inflate its layout with the
 * app theme.
 */
package dev.ralvirex.frames

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    /** Every binding class inflates its layout and finds each view it binds, with the type it casts to. */
    @Test
    fun everyBindingBindsItsLayout() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Frames)
        val inflater = LayoutInflater.from(context)
        val pkg = "dev.ralvirex.frames.databinding"
        val dir = File(javaClass.classLoader!!.getResource(pkg.replace('.', '/'))!!.toURI())
        // Lists the compiled binding classes in the databinding package's classpath directory,
        // which only works while that package sits on disk rather than inside a jar.
        val names = dir.list()!!.filter { it.endsWith("Binding.class") }.map { it.removeSuffix(".class") }
        // Stops the test from passing with nothing checked if the scan finds few or no classes.
        assertTrue(names.size > 70)
        val failures = names.sorted().mapNotNull { name ->
            val inflate = Class.forName("$pkg.$name").getMethod(
                "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType,
            )
            // Calls the static inflate(inflater, parent, false) by reflection. A binding that
            // cannot find or cast a view throws, and invoke wraps that exception, so its cause is
            // reported.
            runCatching { inflate.invoke(null, inflater, FrameLayout(context), false) }
                .exceptionOrNull()?.let { "$name: ${it.cause ?: it}" }
        }
        // Collects every failure into one message, so a single run names all broken layouts.
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
