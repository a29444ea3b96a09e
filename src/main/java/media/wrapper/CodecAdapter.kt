/*
 * Packs several unrelated adapters into one class whose integer type tag picks what primary and
 * secondary hold and which members apply. Type 7 wraps a MediaCodec in primary, with an optional
 * z3_2 in secondary, and forwards buffer, surface and parameter calls to it. Type 9 compares and
 * hashes like a pair, types 10 and 12 only change toString, type 3 keeps two entries in a map, and
 * type 6 fans listeners out to two holders. Calling a member meant for another type fails its
 * cast.
 */
package media.wrapper

import app.dispatch.l0_2
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import android.view.WindowInsetsAnimation
import androidx.appcompat.widget.z3_2
import androidx.cardview.widget.CardView
import androidx.lifecycle.i0_2
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.a0_2
import androidx.preference.n_2
import com.google.common.collect.ImmutableList
import com.onesignal.f3_2
import g5.v_2
import g5.x_2
import g5.y_2
import j2.l_2
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import l0.f_2
import q2.h_2
import r5.j_2
import z.e_2
import java.util.ArrayList
import java.util.HashSet

// Each member's behaviour depends on [type]; [primary] and [secondary] hold the state for that type.
class CodecAdapter private constructor(val type: Int, var primary: Any?, var secondary: Any?)
    : n_2, y_2, l_2 {
    /**
     * Type 6 gets an i0_2 and a j_2 and registers y_2.r at once; every other type gets an empty
     * ConcurrentHashMap and AtomicInteger, as the shared type-0 instance does.
     */
    constructor(i: Int): this(i, if (i == 6) i0_2() else ConcurrentHashMap<Any?, Any?>(), if (i == 6) j_2() else AtomicInteger()) {
        if (i == 6)
            registerListener(y_2.r)
    }
    /**
     * The flag is ignored, so both slots stay null.
     */
    constructor(i: Int, z1: Boolean): this(i, null, null)
    constructor(i: Int, o: Any?): this(i, null, o)
    /**
     * The type comes second here, but the first argument still goes to primary.
     */
    constructor(o: Any?, i: Int, o1: Any?): this(i, o, o1)
    /**
     * Type 2 keeps an immutable copy of the list, so later changes to the caller's list are not
     * seen.
     */
    constructor(m: List<*>, i: IntArray): this(2, ImmutableList.copyOf(m), i)
    constructor(mCodec: MediaCodec, z3: z3_2?): this(7, mCodec, z3) {
        // Only on API 35 and above with a z3_2: the codec is added to z3.E when there is no
        // controller or the controller accepts it.
        if (l0_2.a >= 35 && z3 != null) {
            val c: LoudnessCodecController? = z3.G as LoudnessCodecController?

            if (c == null || c.addMediaCodec(mCodec))
                a2.a_2.h((z3.E as HashSet<Any?>).add(mCodec))
        }
    }
    /**
     * The g7.a_2 built here goes to secondary first, so both map entries below share it.
     */
    constructor(f: f3_2, f1: f3_2, f2: f3_2): this(3, ConcurrentHashMap<Any?, Any?>(), g7.a_2(2, f)) {
        (primary as ConcurrentHashMap<Any?, Any?>).let {
            it[b9.a_2.a] = c9.b_2(secondary as g7.a_2, f1, f2)
            it[b9.a_2.b] = c9.c_2(secondary as g7.a_2, f1, f2)
        }
    }
    constructor(lower: WindowInsetsAnimation.Bounds) : this(10, f_2.c(lower.lowerBound), f_2.c(lower.upperBound))
    constructor(a0: a0_2, group: PreferenceGroup) : this(1, group, a0)

    override fun a(i: Int, b: d2.b_2, l: Long, i1: Int) {
        (primary as MediaCodec).queueSecureInputBuffer(i, 0, b.i as MediaCodec.CryptoInfo, l, i1)
    }

    /**
     * Release order: stop on API 30 to 32, then, in finally so it runs even if stop throws, detach
     * from the z3_2 on API 35 and above and release.
     */
    override fun b() {
        val c: z3_2? = secondary as z3_2?
        val mCodec: MediaCodec = primary as MediaCodec

        try {
            // Stopped explicitly before release on API 30 to 32.
            if (l0_2.a >= 30 && l0_2.a < 33)
                mCodec.stop()
        } finally {
            if (l0_2.a >= 35 && c != null)
                c.M(mCodec)
            mCodec.release()
        }
    }

    override fun c(bundle: Bundle) {
        (primary as MediaCodec).setParameters(bundle)
    }

    override fun d(i: Int, i1: Int, l: Long, i2: Int) {
        (primary as MediaCodec).queueInputBuffer(i, 0, i1, l, i2)
    }

    /**
     * Skips INFO_OUTPUT_BUFFERS_CHANGED, so callers get a buffer index or another INFO code;
     * timeout 0 makes it non-blocking.
     */
    override fun e(info: MediaCodec.BufferInfo): Int {
        var c: Int

        do {
            c = (primary as MediaCodec).dequeueOutputBuffer(info, 0)
        } while (c == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)

        return c
    }

    /**
     * Renders buffer i with timestamp l; the argument order is the reverse of the MediaCodec call.
     */
    override fun f(l: Long, i: Int) {
        (primary as MediaCodec).releaseOutputBuffer(i, l)
    }

    override fun flush() {
        (primary as MediaCodec).flush()
    }

    override fun g(i: Int) {
        (primary as MediaCodec).releaseOutputBuffer(i, false)
    }

    /**
     * Sets x0 to Int.MAX_VALUE before notifying secondary, and always reports the change as
     * handled.
     */
    override fun h(preference: Preference): Boolean {
        (primary as PreferenceGroup).x0 = Int.MAX_VALUE

        (secondary as a0_2).onPreferenceHierarchyChange(preference)

        return true
    }

    override fun i(i: Int) {
        (primary as MediaCodec).setVideoScalingMode(i)
    }

    override fun j(h: h_2, handler: Handler?) {
        val b: MediaCodec.OnFrameRenderedListener = j2.b_2(this, h, 1)
        (primary as MediaCodec).setOnFrameRenderedListener(b, handler)
    }

    override fun k(): MediaFormat? {
        return (primary as MediaCodec).outputFormat
    }

    override fun l() {
        (primary as MediaCodec).detachOutputSurface()
    }

    override fun m(i: Int): ByteBuffer? {
        return (primary as MediaCodec).getInputBuffer(i)
    }

    override fun n(surface: Surface?) {
        (primary as MediaCodec).setOutputSurface(surface)
    }

    override fun o(i: Int): ByteBuffer? {
        return (primary as MediaCodec).getOutputBuffer(i)
    }

    /**
     * Non-blocking; returns MediaCodec.INFO_TRY_AGAIN_LATER when no input buffer is free.
     */
    override fun p(): Int {
        return (primary as MediaCodec).dequeueInputBuffer(0)
    }

    override fun q(frame: u6.c_2): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean {
        when (type) {
            9 -> {
                if (other is s0.b_2) {
                    // Type 9 matches an s0.b_2 whose a equals primary and b equals secondary; any
                    // other type uses the inherited equals.
                    return (other.a == primary || (other.a != null && other.a == primary)) &&
                            (other.b == secondary || other.b != null && other.b == secondary)
                }
                return false
            }

            else -> return super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return when (type) {
            // Null slots count as 0, so two nulls hash to 0; non-null slots must be Strings or the
            // cast throws.
            9 -> (if (primary == null) 0 else (primary as String).hashCode()) xor (if (secondary == null) 0 else (secondary as String).hashCode())

            else -> super.hashCode()
        }
    }

    override fun toString(): String {
        return when (type) {
            9 -> "Pair{$primary $secondary}"

            10 -> "Bounds{lower=$primary upper=$secondary}"

            // Prints the nine values L[0] to L[8] and then primary; a null primary gives "[ ]
            // null".
            12 -> {
                var s = "[ "

                (primary as z.f_2?)?.let {
                    for (i in 0 .. 8)
                        s += "${it.L[i]} "
                }

                "$s] $primary"
            }

            else -> super.toString()
        }
    }

    /**
     * Only the type-3 constructor stores this key; without it the !! throws.
     */
    val primaryEntry: c9.a_2
        get() = (primary as ConcurrentHashMap<*, *>)[b9.a_2.a]!! as c9.a_2

    val secondaryEntry: c9.a_2
        get() = (primary as ConcurrentHashMap<*, *>)[b9.a_2.b]!! as c9.a_2

    /**
     * Stores the raw padding in H, then applies it plus the G insets, so i = 4 with G.left = 2
     * gives a left padding of 6.
     */
    fun setCardPadding(i: Int, i1: Int, i2: Int, i3: Int) {
        (secondary as CardView).H.set(i, i1, i2, i3)

        (secondary as CardView).G.let {
            CardView.a(secondary as CardView, i + it.left, i1 + it.top, i2 + it.right, i3 + it.bottom)
        }
    }

    /**
     * When e_2.b(i, 3) holds the list stays empty; otherwise it is secondaryEntry, only when
     * e_2.b(i, 2) holds, followed by primaryEntry.
     */
    fun collectEntries(i: Int): ArrayList<c9.a_2> {
        val a: c9.a_2?
        val l = ArrayList<c9.a_2>()

        if (e_2.b(i, 3))
            return l

        if (e_2.b(i, 2))
            a = secondaryEntry
        else
            a = null

        if (a != null)
            l.add(a)

        l.add(primaryEntry)

        return l
    }

    /**
     * Every listener goes to the i0_2; an x_2 is also added to the j_2, while a v_2 passes only
     * its a.
     */
    fun registerListener(l: lb.l_2) {
        (primary as i0_2).i(l)

        if (l is x_2)
            (secondary as j_2).i(l)
        else if (l is v_2)
            (secondary as j_2).j(l.a)
    }

    companion object {
        /**
         * Volatile with a second null check inside the lock, so only one type-0 instance is ever
         * built and published.
         */
        @Volatile
        var instance: CodecAdapter? = null
            get() {
                if (field == null) {
                    synchronized(CodecAdapter::class.java) {
                        if (field == null)
                            field = CodecAdapter(0)
                    }
                }

                return field
            }
    }
}
