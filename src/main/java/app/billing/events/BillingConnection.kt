/*
 * Bundles several unrelated callbacks and helpers behind two untyped fields, context and state,
 * which each method casts to the types it needs: Room preference reads and writes, emoji span
 * collection, parsing a table of 4-byte entries into readers on a StreamExtractor, HTTP callback
 * forwarding, view edge tests, loading constraint XML, stopping work, and billing reconnection
 * results. The constructor used decides what the two fields hold, so only the methods whose casts
 * match that pair can run, and any other call fails with ClassCastException. Both fields are
 * public JVM fields, so outside code can also read or replace them.
 */
package app.billing.events

import app.dispatch.BitReader
import app.dispatch.ByteReader
import app.dispatch.ProgramMapReader
import app.dispatch.TimestampShift

import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.View

import androidx.recyclerview.widget.t0_2
import androidx.recyclerview.widget.v0_2
import androidx.recyclerview.widget.x1_2
import androidx.room.v_2
import androidx.work.impl.WorkDatabase_Impl

import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzp

import java.io.IOException
import java.util.Locale

import actions.IndexedRunnable

import billing.BillingClientCore
import billing.BillingOutcome
import billing.BillingOutcomes
import billing.BillingStateListener

import buffer.ByteData
import buffer.DataBuffer

import content.ContentRegistry
import content.ContentSupplier

import database.QueryHelper

import emoji.EmojiCallback
import emoji.EmojiGlyph
import emoji.EmojiSpannable
import emoji.GlyphSpan

import http.CallbackForwarder
import http.HttpCall
import http.HttpResponse
import http.ResponseCallback

import jobs.StopWorkTask

import json.JsonEscapes

import layout.CustomAttributes
import layout.LayoutConstraints
import layout.ViewConstraint

import options.ByteOptions

import org.xmlpull.v1.XmlPullParserException

import output.OutputTarget

import extractor.NetworkStateListener
import extractor.SectionConsumer
import extractor.StreamExtractor
import extractor.TrackIdSource

import tasks.WorkTaskExecutor

import work.WorkProcessor
import work.WorkToken

class BillingConnection : ContentSupplier, EmojiCallback, ResponseCallback, SectionConsumer, BillingStateListener {
    /**
     * First of the two shared slots; depending on the constructor it holds a Context, a database,
     * a layout helper, a processor, a delegate callback, a completer or the emoji spannable built
     * lazily by consume.
     */
    @JvmField
    var context: Any? = null

    /**
     * Second shared slot, paired with context; it may be reused and mutated across calls (the x1_2
     * in the edge checks), so it is not a per-call scratch value.
     */
    @JvmField
    var state: Any? = null

    /**
     * Leaves both fields null, which is the starting state consume expects before it creates its
     * spannable on first use.
     */
    constructor()

    constructor( context: Context, i: Int) {
        // Any value other than 5 keeps only the application context, which outlives the caller,
        // and creates a fresh ContentRegistry(0); with 5 the given context is stored as is and
        // state stays null.
        if (i != 5) {
            this.context = context.applicationContext
            this.state = ContentRegistry(0)
        } else {
            this.context = context
        }
    }

    constructor(
         t0: t0_2,
    ) {
        this.context = t0
        // The x1_2 is created once here and reused by every edge check, which overwrite all five
        // fields before each test.
        val x1 = x1_2()
        x1.a = 0
        this.state = x1
    }

    constructor(
         processor: WorkProcessor,
         workTaskExecutor: WorkTaskExecutor,
    ) {
        this.context = processor
        this.state = workTaskExecutor
    }

    constructor( o: Any?, o1: Any?) {
        this.context = o
        this.state = o1
    }

    fun getLongPreference(s: String): Long? {
        // The key is bound to placeholder 1; if no row matches, or the row's long_value is NULL,
        // the result is null rather than 0.
        val m = v_2.e(1, "SELECT long_value FROM Preference where `key`=?")
        m.s(1, s)
        val u = (this@BillingConnection.context as WorkDatabase_Impl)
        u.assertNotSuspendingTransaction()
        val r = QueryHelper.query(u, m, false)

        try {
            val long = if (r.moveToFirst() && !r.isNull(0)) r.getLong(0) else null
            return long
        } finally {
            r.close()
            m.g()
        }
    }

    fun insertPreference(preference: PreferenceEntry) {
        val u = (this.context as WorkDatabase_Impl)
        u.assertNotSuspendingTransaction()
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally ends
        // the transaction without committing the row.
        u.beginTransaction()
        try {
            (this.state as PreferenceInsertAdapter).insert(preference)
            u.setTransactionSuccessful()
        } finally {
            u.endTransaction()
        }
    }

    override fun consume(sequence: CharSequence, start: Int, end: Int, info: EmojiGlyph): Boolean {
        // When flag bit 4 is set, no span is added, but true is still returned, so the caller
        // carries on with the next glyph.
        if ((info.flags and 4) > 0) {
            return true
        } else {
           // The spannable is created on the first glyph only and then reused, so all spans land
           // on one object; an existing Spannable is wrapped directly, and any other text is first
           // copied into a SpannableString.
           if (this.context == null) {
                this.context = EmojiSpannable(if (sequence is Spannable) sequence else SpannableString(sequence)) as Any
            }
            val  v = GlyphSpan(info)
            (this.context as EmojiSpannable).setSpan(v, start, end, 33)
            return true
        }
    }

    /**
     * Returns null if consume never added a span to an object built with the no-argument
     * constructor.
     */
    override fun getText(): Any? {
        return this.context as EmojiSpannable?;
    }

    override fun parseSegment(segment: ByteReader) {
        // Only runs when the first byte is 0 and the second byte has its top bit set; the next 6
        // bytes are skipped and the rest is read as 4-byte entries, with a trailing remainder
        // under 4 bytes ignored.
        if (segment.readUnsignedByte() == 0 && (segment.readUnsignedByte() and 128) != 0) {
            segment.skipBytes(6)
            for (entry in 0 until segment.bytesLeft() / 4) {
                segment.readBytes((this.context as BitReader).data, 0, 4)
                (this.context as BitReader).setPosition(0)
                // For example, the bytes 00 01 E1 00 give number 1; the 3 skipped bits are 111 and
                // the next 13 bits give id 256.
                val programNumber: Int = (this.context as BitReader).readBits(16)
                (this.context as BitReader).skipBits(3)
                // Entries with number 0 carry no id to register, so their 13 bits are skipped.
                if (programNumber == 0) {
                    (this.context as BitReader).skipBits(13)
                } else {
                    val pid: Int = (this.context as BitReader).readBits(13)
                    val a0: StreamExtractor = this.state as StreamExtractor
                    // An id that already has a reader keeps it, so a repeated id neither replaces
                    // it nor raises remainingPmts again.
                    if (a0.payloadReaders.get(pid) == null) {
                        val pmtReader: ProgramMapReader = ProgramMapReader(
                            a0,
                            pid
                        )
                        a0.payloadReaders.put(pid, NetworkStateListener(pmtReader))
                        a0.remainingPmts++
                    }
                }
            }

            val a0: StreamExtractor = this.state as StreamExtractor
            // The reader under key 0 is removed once all entries are processed, so this table is
            // handled a single time.
            a0.payloadReaders.remove(0)

        }
    }

    /**
     * Both callbacks hand their work to the same executor rather than running it on the calling
     * thread, and differ only in the payload and the integer passed (11 here, 10 for a response).
     */
    override fun onFailure(call: HttpCall, t: Throwable) {
        (this.state as CallbackForwarder).callbackExecutor.execute(
            androidx.fragment.app.d_2(
                this,
                this.context as ResponseCallback,
                t,
                11
            )
        )
    }

    override fun onResponse(call: HttpCall, response: HttpResponse) {
        (this.state as CallbackForwarder).callbackExecutor.execute(
            androidx.fragment.app.d_2(
                this,
                this.context as ResponseCallback,
                response,
                10
            )
        )
    }

    /**
     * Does nothing; parseSegment needs neither the timestamp adjuster nor the output.
     */
    override fun initialize(adjuster: TimestampShift, output: OutputTarget, idSource: TrackIdSource) {
    }

    /**
     * Loads the four values from d(), c(), b(view) and a(view) into the shared x1_2 together with
     * a fixed flag mask, and returns the result of its a().
     */
    fun isViewAtEdge(view: View): Boolean {
        val b = (this@BillingConnection.context as t0_2)
        val boundStart: Int = b.d()
        val boundEnd: Int = b.c()

        val viewStart: Int = b.b(view)
        val viewEnd: Int = b.a(view)
        val x1: x1_2 = this.state as x1_2
        x1.b = boundStart
        x1.c = boundEnd
        x1.d = viewStart
        x1.e = viewEnd
        x1.a = 0b110000000000011
        return (this@BillingConnection.state as x1_2).a()
    }

    /**
     * Walks positions from i toward to, excluding to, in steps of +1 or -1: i=0, to=3 visits 0, 1,
     * 2, and i=3, to=0 visits 3, 2, 1. If i equals to, nothing is visited and null is returned.
     */
    fun firstViewAtEdge(i: Int, to: Int, tv: Int, fv: Int): View? {
        val b = (this@BillingConnection.context as t0_2)
        val boundStart: Int = b.d()
        val boundEnd: Int = b.c()

        val next = if (to > i) 1 else -1
        var firstFound: View? = null
        var n = i
        while (n != to) {
            val a:View? = when (b.a) {
                0 -> (b.b as v0_2).u(n)
                else -> (b.b as v0_2).u(n)
            }
            val viewStart: Int = b.b(a)
            val viewEnd: Int = b.a(a)
            val x1: x1_2 = this@BillingConnection.state as x1_2

            x1.b = boundStart
            x1.c = boundEnd
            x1.d = viewStart
            x1.e = viewEnd
            // A nonzero tv match returns that view at once; a zero tv or fv turns that test off.
            if (tv != 0) {
                x1.a = tv
                if ((this@BillingConnection.state as x1_2).a()) {
                    return a
                }
            }
            // Each fv match overwrites firstFound, so the view kept is the last one matched in
            // walk order, returned only if no tv match ends the walk first.
            if (fv != 0) {
                x1.a = fv
                if ((this@BillingConnection.state as x1_2).a()) {
                    firstFound = a
                }
            }
            n += next
        }
        return firstFound
    }

    fun loadConstraintSet(context: Context, parser: XmlResourceParser) {
        val parsedSet = LayoutConstraints()
        var constraintSet: ViewConstraint? = null
        val attr = parser.getAttributeCount()!!
        // Only the first attribute named id is used, because of the break after the set is stored;
        // if there is no id attribute, nothing is parsed or stored.
        for (i in 0 until attr) {
            val key = parser.getAttributeName(i)
            val value = parser.getAttributeValue(i)
            if (key != null && value != null && "id".equals(key)) {
                var `val` = -1
                // A value such as "@+id/header" is looked up by the part after the slash; without
                // a slash the numeric fallback below runs.
                if (value.contains("/")) {
                    val id = value.substring(value.indexOf('/') + 1)
                    `val` = context.getResources().getIdentifier(id, "id", context.getPackageName())
                } else {
                    `val` = -1
                }
                if (`val` == -1) {
                    // The fallback drops the first character and parses the rest, so "x42" gives
                    // 42, while a non-numeric remainder throws NumberFormatException; a
                    // single-character value only logs and keeps -1.
                    if (value.length > 1) {
                        `val` = value.substring(1).toInt()
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }
                try {
                    var eventType = parser.getEventType()!!
                    // Reads until the document ends or the enclosing ConstraintSet tag closes.
                    parsing@ while (eventType != 1) {
                        if (eventType == 0) {
                            parser.getName()
                        } else {
                            var tagName: String
                            if (eventType == 2) {
                                tagName = parser.getName()
                                // Start-tag names are matched case-sensitively; Constraint,
                                // ConstraintOverride, Guideline and Barrier start a new entry, and
                                // the remaining recognised tags fill that open entry.
                                val tagType = when (tagName) {
                                    "Barrier" -> 3
                                    "ConstraintOverride" -> 1
                                    "Guideline" -> 2
                                    "CustomAttribute" -> 8
                                    "Constraint" -> 0
                                    "CustomMethod" -> 9
                                    "PropertySet" -> 4
                                    "Transform" -> 5
                                    "Layout" -> 6
                                    "Motion" -> 7
                                    else -> -1
                                }

                                when (tagType) {
                                    0 -> constraintSet = LayoutConstraints.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                    // The true flag is the only difference between
                                    // ConstraintOverride and Constraint here.
                                    1 -> constraintSet = LayoutConstraints.fromAttributes(context, Xml.asAttributeSet(parser), true)
                                    2 -> {
                                        constraintSet = LayoutConstraints.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                        constraintSet.layout.isGuideline = true
                                    }

                                    3 -> {
                                        constraintSet = LayoutConstraints.fromAttributes(context, Xml.asAttributeSet(parser), false)
                                        constraintSet.layout.helperType = 1
                                    }

                                    4 -> {
                                        // Child tags need an open entry, otherwise parsing stops
                                        // with a RuntimeException that carries the parser's line
                                        // number.
                                        if (constraintSet == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }

                                        constraintSet.propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    5 -> {
                                        if (constraintSet == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }

                                        constraintSet.transform.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    6 -> {
                                        if (constraintSet == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }

                                        constraintSet.layout.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    7 -> {
                                        if (constraintSet == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }

                                        constraintSet.motion.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    }

                                    8, 9 -> {
                                        if (constraintSet == null) {
                                            throw RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber())
                                        }

                                        CustomAttributes.parse(context, parser, constraintSet.customAttributes)
                                    }
                                }
                            } else if (eventType == 3) {
                                tagName = parser.getName()
                                var endTagType = -1
                                // End-tag names are lowercased before matching, so this side
                                // accepts any case.
                                when (tagName.lowercase(Locale.ROOT)) {
                                    "constraintoverride" -> endTagType = 2
                                    "guideline" -> endTagType = 3
                                    "constraintset" -> endTagType = 0
                                    "constraint" -> endTagType = 1
                                }

                                when (endTagType) {
                                    1, 2, 3 -> {
                                        // Closing an entry stores it under its own viewId, so a
                                        // later entry with the same viewId replaces the earlier
                                        // one, and then clears it so child tags after it are
                                        // rejected.
                                        parsedSet.constraints.put(constraintSet!!.viewId, constraintSet)
                                        constraintSet = null
                                    }
                                    0 -> break@parsing
                                }
                            }
                        }

                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    // Parse and read errors are only printed; whatever was collected up to that
                    // point is still stored below.
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                (this.state as SparseArray<LayoutConstraints>).put(`val`, parsedSet)
                break
            }
        }
    }

    fun scheduleWork(workSpecId: WorkToken, i: Int) {
        // Builds a StopWorkTask for the token, with false and the given integer, using the
        // processor in context, and hands it to the runner in state.
        val m: StopWorkTask = StopWorkTask(this.context as WorkProcessor, workSpecId, false, i)
        (this.state as WorkTaskRunner).execute(m)
    }

    override fun onBillingSetupFinished( g: BillingOutcome) {
        zzc.h("BillingClient", "Reconnection finished with result: " + g.responseCode)

        // A failure in the completer is logged and swallowed, so the connection listener below is
        // still notified.
        try {
            val completer = this.context as zzp
            completer.a(g)
        } catch (e: Throwable) {
            zzc.j("BillingClient", "Exception setting completer.", e)
        }

        val client: BillingClientCore = this.state as BillingClientCore
        if (null != client.connectionListener) {
            val runnable: Runnable =
                IndexedRunnable(this, 27, g)
            // The listener work runs inline when already on the main thread; from any other thread
            // it is posted to the client's uiHandler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run()
            } else {
                client.uiHandler.post(runnable)
            }
        }

    }

    override fun onBillingServiceDisconnected() {
        zzc.h("BillingClient", "Reconnection attempt failed.")

        // The completer receives SERVICE_DISCONNECTED in the same way a finished setup passes its
        // result.
        try {
            val completer = this.context as zzp
            completer.a(BillingOutcomes.SERVICE_DISCONNECTED)
        } catch (e: Throwable) {
            zzc.j("BillingClient", "Exception setting completer.", e)
        }

        val dd: BillingClientCore = this.state as BillingClientCore

        // Follows the same main-thread rule as onBillingSetupFinished, skipping all listener work
        // when no listener is set.
        if (null != dd.connectionListener) {
            val runnable: Runnable = androidx.lifecycle.b0_2(
                11,
                this
            )
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run()
            } else {
                dd.uiHandler.post(runnable)
            }
        }

    }

    companion object {
        // Encodes each string as a quoted, escaped JSON literal and builds the lookup options from them.
        @JvmStatic
        fun quoteStrings(vararg strings: String): BillingConnection {
            try {
                val result = arrayOfNulls<ByteData>(strings.size)

                val buffer = DataBuffer()

                for (i in strings.indices) {
                    val s = strings[i]
                    val replacements: Array<String?> = JsonEscapes.REPLACEMENT_CHARS
                    // Each entry is the string wrapped in 34-byte quotes with escapes applied.
                    // Runs of characters that need no replacement are copied as whole substrings,
                    // not one character at a time.
                    buffer.writeByte(34)
                    val length = s.length
                    var last = 0

                    for (index in 0 until length) {
                        val c = s[index]
                        val replacement: String?
                        if (c.code < 128) {
                            replacement = replacements[c.code]
                            if (replacement == null) {
                                continue
                            }
                        } else if (c == '\u2028') {
                            replacement = "\\u2028"
                        } else {
                            if (c != '\u2029') {
                                continue
                            }

                            replacement = "\\u2029"
                        }

                        if (last < index) {
                            buffer.writeSubstring(last, index, s)
                        }

                        buffer.writeString(replacement)
                        last = index + 1
                    }

                    if (last < length) {
                        buffer.writeSubstring(last, length, s)
                    }

                    buffer.writeByte(34)
                    // One byte is read off before the rest of the buffer is taken as this string's
                    // entry, and readByteData(buffer.size) takes everything left, so each string
                    // starts from an empty buffer.
                    buffer.readByte()
                    result[i] = buffer.readByteData(buffer.size)
                }

                // The array passed is a copy made by clone(), so later changes to the caller's
                // array do not reach the stored strings.
                return BillingConnection(
                    strings.clone(),
                    ByteOptions.of(result)
                )
            } catch (e: IOException) {
                // IOException is declared by the buffer calls but wrapped as an AssertionError, so
                // callers do not have to handle it.
                throw AssertionError(e)
            }
        }
    }
}
