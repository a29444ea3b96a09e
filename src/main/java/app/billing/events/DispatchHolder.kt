/*
 * A holder whose integer kind decides what its two untyped slots, first and second, contain and
 * which of its many interface methods can be used on it. Each constructor fixes kind and fills the
 * slots, and most methods cast first and second to the types their kind expects, so a method
 * called on the wrong kind fails at that cast. Kind 13 builds log events through the zzji builders
 * from a stored session and passes them to the q_2 in second. Kind 3 splits bitmaps between a
 * strong cache and a weak one, kind 11 parses WebVTT text and its CSS style blocks into cues, and
 * kind 12 creates and feeds closed caption tracks. Other methods forward action mode, web dialog,
 * HTTP and video events to the callback or handler held in first. The only changing state is in
 * first and second, which clear() drops and logEventWithCode, logEventFull and asUnmodifiableMap
 * replace.
 */
package app.billing.events

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.z3_2
import androidx.recyclerview.widget.w1_2
import androidx.work.impl.WorkDatabase_Impl
import app.dispatch.Assertions
import app.dispatch.ColorParser
import app.dispatch.Consumer
import app.dispatch.ParsableByteArray
import billinglog.BillingLogger
import billinglog.LogTransformer
import com.google.android.datatransport.Encoding
import com.google.android.datatransport.cct.CCTDestination
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzfe
import com.google.android.gms.internal.play_billing.zzhv
import com.google.android.gms.internal.play_billing.zzhx
import com.google.android.gms.internal.play_billing.zzib
import com.google.android.gms.internal.play_billing.zzij
import com.google.android.gms.internal.play_billing.zziq
import com.google.android.gms.internal.play_billing.zzis
import com.google.android.gms.internal.play_billing.zzja
import com.google.android.gms.internal.play_billing.zzjf
import com.google.android.gms.internal.play_billing.zzjg
import com.google.android.gms.internal.play_billing.zzji
import com.google.android.gms.internal.play_billing.zzjo
import com.google.android.gms.internal.play_billing.zzjs
import com.google.common.base.Ascii
import mediaformat.ParserException
import mediaformat.VideoSize
import rest.ServiceCall
import rest.ServiceUtils
import ts.TrackIdGenerator
import video.VideoRendererEventListener
import viewcompat.ViewCompat
import viewcompat.ViewInsets
import viewcompat.ViewPropertyAnimatorCompat
import webdialog.CompletionListener
import java.io.IOException
import java.lang.reflect.Constructor
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Matcher
import java.util.regex.Pattern

class DispatchHolder : memory.StrongMemoryCache,
    actionmode.ActionModeCallback,
    CompletionListener,
    http.HttpCallback,
    parser.SubtitleParser,
    BillingLogger {
    // What first and second hold depends on kind.
    @JvmField
    val kind: Int

    /**
     * For kind 13 this is the session zzis, replaced by logEventWithCode and logEventFull; for
     * kind 11 the reused ParsableByteArray; for the default kinds the HashMap that
     * asUnmodifiableMap copies.
     */
    @JvmField
    var first: Any? = null

    /**
     * For the default kinds this stays null until asUnmodifiableMap stores its snapshot here.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kind 11 gets the byte buffer and CSS parser that parse() reuses, kind 4 leaves both slots
     * null, and any other kind gets an empty HashMap in first.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
            }
            11 -> {
                this.first = ParsableByteArray()
                this.second = webvtt.WebvttCssParser()
            }
            else -> {
                this.first = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Kind 3: the weak cache in first receives bitmaps too large for the strong cache, which is
     * built with maxSize and this holder.
     */
    constructor(maxSize: Int, weakMemoryCache: memory.WeakMemoryCache) {
        kind = 3
        first = weakMemoryCache
        second = memory.StrongCache(maxSize, this)
    }

    /**
     * Takes second before first, unlike the constructor below that takes first before kind.
     */
    constructor(kind: Int, second: Any?, first: Any?, flag: Boolean) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    constructor(context: Context, zzis1: zzis) {

        kind = 13

        val transport = com.onesignal.q_2(0)
        try {
            // If setup or the factory call throws, the error is swallowed, E is set on the q_2 and
            // F stays unset, so this step never makes construction fail.
            TransportRuntime.initialize(context)
            transport.F = TransportRuntime.getInstance().newFactory(CCTDestination.e)
                .a("PLAY_BILLING_LIBRARY", Encoding("proto"), LogTransformer())
        } catch (ignored: Throwable) {
            transport.E = true
        }
        this.second = transport

        this.first = zzis1
    }

    constructor(handler: Handler?, listener: VideoRendererEventListener?) {

        kind = 8

        // A handler is kept only when there is a listener, so with a null listener first is null
        // and the dispatch methods post nothing; a non-null listener with a null handler throws
        // here.
        this.first = if (listener != null) handler!! else null
        this.second = listener
    }

    constructor(database: androidx.room.s_2) {

        kind = 1

        this.first = database
        // Membership is by reference identity, not equals(), so two equal but distinct objects are
        // both kept.
        val set: MutableSet<Any?> = Collections.newSetFromMap(IdentityHashMap())
        this.second = set
    }

    constructor(impl: WorkDatabase_Impl) {

        kind = 0

        this.first = impl
        // The adapter in second is built over the same database that first holds.
        this.second = InsertionAdapter(impl, 3)
    }

    /**
     * Generic form for kinds with no setup of their own, such as the kind 5 pair printed by
     * toString().
     */
    constructor(first: Any?, kind: Int, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    constructor(closedCaptionFormats: List<*>) {

        kind = 12

        this.first = closedCaptionFormats
        // One output slot per caption format, all null until createTracks fills them in list
        // order.
        this.second = arrayOfNulls<extractor.TrackOutput>(closedCaptionFormats.size)
    }

    constructor(constructorSupplier: parser.ConstructorSupplier) {

        kind = 9

        this.first = constructorSupplier
        // Starts false; getExtractor sets it once the constructor lookup reports a missing class.
        this.second = AtomicBoolean(false)
    }

    /**
     * Builds one zzji from the stored session and the given info and hands it to f on the q_2 in
     * second; a null info logs nothing, and any failure is only reported through zzc.j, never
     * thrown.
     */
    fun logClientInfo(info: zzjs?) {
        if (info == null) {
            return
        }
        try {
            // Every log method builds in this order: zzji.v(), the session through h, g before
            // writing through builder.F, then e() to build.
            val builder: zzjg = zzji.v()
            builder.h(first as zzis)
            builder.g()
            zzji.u(builder.F as zzji, info)
            (second as com.onesignal.q_2).f(builder.e() as zzji)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * Same path as logClientInfo but with a caller-given session; logEvent, logEventWithCode,
     * logEventWithFlag and logEventFull all end here.
     */
    fun logEventWithSession(entry: zzhx?, session: zzis?) {
        if (entry == null) {
            return
        }
        try {
            val builder: zzjg = zzji.v()
            builder.h(session)
            builder.g()
            zzji.p(builder.F as zzji, entry)
            val event = builder.e() as zzji
            (second as com.onesignal.q_2).f(event)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * Like logEventWithSession, but the entry is a zzib written through zzji.q instead of zzji.p.
     */
    fun logErrorEvent(entry: zzib?, session: zzis?) {
        if (entry == null) {
            return
        }
        try {
            val builder: zzjg = zzji.v()
            builder.h(session)
            builder.g()
            zzji.q(builder.F as zzji, entry)
            (second as com.onesignal.q_2).f(builder.e() as zzji)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * Levels of 40 and above pass -1 to the strong cache's u; levels 10 to 19 pass half of c, read
     * under the cache lock g, so c = 1000 gives u(500); all other levels change nothing.
     */
    override fun trimMemory(level: Int) {
        if (level >= 40) {
            (second as memory.StrongCache).u(-1)
            return
        }
        if (10 <= level && level < 20) {
            val cache: w1_2 = second as memory.StrongCache
            val size = synchronized(cache.g) {
                cache.c
            }
            cache.u(size / 2)
        }
    }

    /**
     * Hands the dialog result or its error to the handler in first together with the request
     * stored in second.
     */
    override fun onComplete(bundle: Bundle?, error: platform.PlatformException?) {
        val handler: login.WebLoginHandler = first as login.WebViewLoginHandler
        val request = second as login.LoginRequest
        handler.onWebDialogComplete(request, bundle, error)
    }

    override fun reset() {}

    /**
     * Looks only in the strong cache: a hit is copied into a new CachedValue with its bitmap and
     * extras, and a miss returns null without asking the weak cache in first.
     */
    override fun get(key: memory.CacheKey?): memory.CachedValue? {
        val resource = (second as memory.StrongCache).j(key) as memory.InternalValue?
        return if (resource != null) {
            memory.CachedValue(resource.bitmap, resource.extras)
        } else null
    }

    /**
     * Lets the wrapped callback finish first, then undoes the delegate's action mode UI: cancels a
     * pending popup show, fades the action mode view out, reports the ended mode and only then
     * clears actionMode.
     */
    override fun onDestroyActionMode(mode: actionmode.ActionMode?) {
        (first as actionmode.ActionModeCallback).onDestroyActionMode(mode)
        val d0 = second as delegate.AppCompatDelegateImpl
        if (d0.actionModePopup != null) {
            d0.window.decorView.removeCallbacks(d0.showActionModePopup)
        }
        if (d0.actionModeView != null) {
            // A running fade is cancelled before the new one replaces it in fadeAnim, so only the
            // new fade is tracked.
            d0.fadeAnim?.cancel()
            val animator: ViewPropertyAnimatorCompat = ViewCompat.animate(d0.actionModeView)
            animator.alpha(0.0f)
            d0.fadeAnim = animator
            animator.setListener(delegate.FadeListener(2, this))
        }
        (d0.appCompatCallback as delegate.AppCompatCallback).onSupportActionModeFinished(d0.actionMode)
        d0.actionMode = null
        val subDecor: ViewGroup? = d0.subDecor
        // Insets and the back callback state are refreshed after actionMode is cleared, so both
        // see the mode as gone.
        ViewInsets.requestApplyInsets(subDecor)
        d0.updateBackInvokedCallbackState()
    }

    /**
     * Requests new insets for subDecor before asking the wrapped callback, whose answer is
     * returned unchanged.
     */
    override fun onPrepareActionMode(mode: actionmode.ActionMode?, menu: menubuilder.MenuBuilder?): Boolean {
        val subDecor: ViewGroup? = (second as delegate.AppCompatDelegateImpl).subDecor
        ViewInsets.requestApplyInsets(subDecor)
        return (first as actionmode.ActionModeCallback).onPrepareActionMode(mode, menu)
    }

    /**
     * Pure forwarding to the wrapped callback in first, as in onCreateActionMode.
     */
    override fun onActionItemClicked(mode: actionmode.ActionMode?, item: MenuItem?): Boolean {
        return (first as actionmode.ActionModeCallback).onActionItemClicked(mode, item)
    }

    /**
     * Parses the response with the stored call and reports either the parsed value or the parse
     * error to the callback, never both.
     */
    override fun onResponse(response: http.HttpResponse?) {
        val callback = first as rest.ResponseCallback
        val call2 = second as ServiceCall
        val parsed = try {
            call2.parseResponse(response)
        } catch (e: Throwable) {
            // Unless throwIfFatal rethrows, the parse error goes to onCallFailure, and an
            // exception from that callback is printed, not propagated.
            ServiceUtils.throwIfFatal(e)
            try {
                callback.onCallFailure(call2, e)
                return
            } catch (e2: Throwable) {
                ServiceUtils.throwIfFatal(e2)
                e2.printStackTrace()
                return
            }
        }
        // Exceptions from onCallResponse are printed rather than passed back to the HTTP layer,
        // unless throwIfFatal rethrows them.
        try {
            callback.onCallResponse(call2, parsed)
        } catch (e3: Throwable) {
            ServiceUtils.throwIfFatal(e3)
            e3.printStackTrace()
        }
    }

    /**
     * A bitmap whose allocation fits within b, read under lock g, goes to the strong cache with
     * its byte size; a larger one goes to the weak cache, so a 4,194,304-byte bitmap with b =
     * 2,097,152 takes the weak path.
     */
    override fun set(key: memory.CacheKey?, bitmap: Bitmap?, map: MutableMap<Any?, Any?>?) {
        val size = bitmaps.BitmapSizes.allocationByteCount(bitmap)
        val cache: w1_2 = second as memory.StrongCache
        val targetMaxSize = synchronized(cache.g) {
            cache.b
        }
        if (size <= targetMaxSize) {
            (second as memory.StrongCache).q(key, memory.InternalValue(bitmap, map, size))
            return
        }
        (second as memory.StrongCache).r(key)
        (first as memory.WeakMemoryCache).set(key, bitmap, map, size)
    }

    override fun parseToLegacySubtitle(data: ByteArray?, off: Int, len: Int): parser.Subtitle? {
        return com.google.android.gms.internal.play_billing.b_2.a(this, data, len)
    }

    /**
     * Sends the I/O error to the callback with the stored call; an exception thrown by the
     * callback is printed unless throwIfFatal rethrows it.
     */
    override fun onFailure(call: connection.RealCall?, e: IOException?) {
        try {
            (first as rest.ResponseCallback).onCallFailure(second as ServiceCall, e)
            return
        } catch (t: Throwable) {
            ServiceUtils.throwIfFatal(t)
            t.printStackTrace()
            return
        }
    }

    override fun onCreateActionMode(mode: actionmode.ActionMode?, menu: menubuilder.MenuBuilder?): Boolean {
        return (first as actionmode.ActionModeCallback).onCreateActionMode(mode, menu)
    }

    /**
     * Drops both slots whatever the kind; kind itself is unchanged.
     */
    fun clear() {
        first = null
        second = null
    }

    /**
     * The header test reads 9 bytes, two 4-byte ints and one byte, and only a full match hands the
     * rest to CeaUtil with the tracks from createTracks.
     */
    fun consume(timeUs: Long, data: ParsableByteArray) {
        // Shorter data is ignored entirely; otherwise those 9 bytes are consumed even when the
        // header does not match.
        if (data.bytesLeft() >= 9) {
            val userDataStartCode = data.readInt()
            val userDataIdentifier = data.readInt()
            val userDataTypeCode = data.readUnsignedByte()
            // User data start code, "GA94" identifier and closed caption type code.
            if (userDataStartCode == 434 && userDataIdentifier == 1195456820 && userDataTypeCode == 3) {
                extractor.CeaUtil.consumeCcData(timeUs, data, second as Array<extractor.TrackOutput?>)
            }
        }
    }

    /**
     * Creates one track per caption format in list order and keeps it in the matching slot of
     * second, which consume passes on, so this must run before consume has tracks to write to.
     */
    fun createTracks(output: extractor.ExtractorOutput, idGenerator: TrackIdGenerator) {
        var i = 0
        while (true) {
            val outputs = second as Array<extractor.TrackOutput?>
            if (i >= outputs.size) {
                return
            }
            idGenerator.generateNewId()
            idGenerator.checkInitialized()
            // Each track gets a fresh id from idGenerator and track type 3, so a second call
            // generates new ids and overwrites the stored outputs.
            val trackOutput = output.track(idGenerator.trackId, 3)
            val channelFormat = (first as List<*>)[i] as mediaformat.Format
            val mimeType = channelFormat.sampleMimeType
            // Formats whose MIME type is neither application/cea-608 nor application/cea-708 are
            // rejected by checkArgument, with the type in the message.
            Assertions.checkArgument(
                "application/cea-608" == mimeType || "application/cea-708" == mimeType,
                "Invalid closed caption MIME type provided: " + mimeType
            )
            // The new format copies the caption fields of the source format and uses video/mp2t as
            // container type, both MIME types normalized.
            val builder = mediaformat.FormatBuilder()
            idGenerator.checkInitialized()
            builder.id = idGenerator.formatId
            builder.containerMimeType = mediaformat.MimeTypes.normalizeMimeType("video/mp2t")
            builder.sampleMimeType = mediaformat.MimeTypes.normalizeMimeType(mimeType)
            builder.selectionFlags = channelFormat.selectionFlags
            builder.language = channelFormat.language
            builder.accessibilityChannel = channelFormat.accessibilityChannel
            builder.initializationData = channelFormat.initializationData
            com.google.android.gms.internal.play_billing.b_2.u(builder, trackOutput)
            outputs[i] = trackOutput
            i++
        }
    }

    fun disabled(counters: video.DecoderCounters) {
        // Makes pending counter updates visible before they are handed to the listener.
        synchronized(counters) {}
        // Posts only when a handler was kept at construction; EventRunnable receives this holder,
        // 5 and the counters.
        val handler = first as Handler?
        if (handler != null) {
            handler.post(dispatchers.EventRunnable(this, 5, counters))
        }
    }

    /**
     * Parses one WebVTT document from data[off, off + len): validates the header, skips its block,
     * reads the remaining blocks one by one collecting STYLE rules and cues, then emits the cues
     * with their times.
     */
    override fun parse(
        data: ByteArray?,
        off: Int,
        len: Int,
        freshness: parser.OutputOptions?,
        output: Consumer<*>?
    ) {
        val lemmyResponse: ParsableByteArray = first as ParsableByteArray
        // The limit is off + len and the position off, so reading stops at the end of this range
        // even when the array is longer.
        lemmyResponse.wrap(data, off + len)
        lemmyResponse.setPosition(off)

        val lines = ArrayList<webvtt.WebvttCssStyle>()
        try {
            // A bad header is rethrown as an IllegalArgumentException wrapping the
            // ParserException.
            webvtt.WebvttHeaderValidator.validateHeaderLine(lemmyResponse)
        } catch (e: ParserException) {
            throw IllegalArgumentException(e)
        }

        // Skip the rest of the header block.
        while (!TextUtils.isEmpty(lemmyResponse.readLine(StandardCharsets.UTF_8))) {
        }

        val cues = ArrayList<webvtt.WebvttCue>()

        while (true) {
            // Each block is classified by its first line: end of input is 0, a line equal to STYLE
            // is 2, a line starting with NOTE is 1, and anything else, a blank line included, is 3
            // and tried as a cue.
            var lineType = -1
            var position = 0
            while (lineType == -1) {
                position = lemmyResponse.position
                val line = lemmyResponse.readLine(StandardCharsets.UTF_8)
                lineType = if (line == null) {
                    0
                } else if ("STYLE" == line) {
                    2
                } else if (line.startsWith("NOTE")) {
                    1
                } else {
                    3
                }
            }
            // Rewind so the block is read again by its handler.
            lemmyResponse.setPosition(position)
            if (lineType == 0) {
                break
            } else if (lineType == 1) {
                // Skip NOTE blocks.
                while (!TextUtils.isEmpty(lemmyResponse.readLine(StandardCharsets.UTF_8))) {
                }
            } else if (lineType == 2) {

                // All style blocks must come before the first cue; one after a cue fails the whole
                // parse.
                if (!cues.isEmpty()) {
                    throw IllegalArgumentException(
                        "A style block was found after the first cue."
                    )
                }
                // Consumes the STYLE line itself so CSS reading starts on the next line.
                lemmyResponse.readLine(StandardCharsets.UTF_8)

                val cssParser = second as webvtt.WebvttCssParser
                val builder = cssParser.stringBuilder
                builder.setLength(0)
                // The CSS input covers just this block: from the line after STYLE up to the
                // position after the next blank line; a STYLE line at 100 gives a start of 106,
                // and a block ending at 150 gives bytes 106 to 150.
                val initialPosition = lemmyResponse.position
                while (!TextUtils.isEmpty(lemmyResponse.readLine(StandardCharsets.UTF_8))) {
                }
                val styleData = lemmyResponse.data
                val styleSize = lemmyResponse.position
                val bytes = cssParser.styleInput
                bytes.wrap(styleData, styleSize)
                bytes.setPosition(initialPosition)
                val styles: MutableList<webvtt.WebvttCssStyle> = ArrayList()
                // Each pass parses one rule; the loop stops at the first rule that does not start
                // with ::cue or lacks a well formed selector followed by {, and later rules in the
                // block are dropped.
                while (true) {
                    webvtt.WebvttCssParser.skipWhitespaceAndComments(bytes)
                    var selector: String?
                    if (bytes.bytesLeft() >= 5 && "::cue" == bytes.readString(
                            5,
                            StandardCharsets.UTF_8
                        )
                    ) {
                        val position2 = bytes.position
                        val token = webvtt.WebvttCssParser.parseNextToken(bytes, builder)
                        if (token == null) {
                            selector = null
                        } else if ("{" == token) {
                            bytes.setPosition(position2)
                            selector = ""
                        } else {
                            // For ::cue(#id) the scan stops just past ')', the string read
                            // excludes it, giving #id, and the next token must then be ')'.
                            if ("(" == token) {
                                var position3 = bytes.position
                                val limit = bytes.limit
                                var selectorFragmentEnd = false
                                while (position3 < limit && !selectorFragmentEnd) {
                                    selectorFragmentEnd = bytes.data[position3++].toInt()
                                        .toChar() == ')'
                                }
                                selector = bytes.readString(position3 - 1 - bytes.position, StandardCharsets.UTF_8)
                                    .trim { it <= ' ' }
                            } else {
                                selector = null
                            }
                            if (")" != webvtt.WebvttCssParser.parseNextToken(bytes, builder)) {
                                selector = null
                            }
                        }
                    } else {
                        selector = null
                    }
                    if (selector == null || "{" != webvtt.WebvttCssParser.parseNextToken(bytes, builder)) {
                        break
                    }

                    // Every field starts unset, at -1, false, null or empty, before the selector
                    // and declarations fill it.
                    val style = webvtt.WebvttCssStyle()
                    style.targetId = ""
                    style.targetTag = ""
                    style.targetClasses = Collections.emptySet()
                    style.targetVoice = ""
                    style.fontFamily = null
                    style.hasFontColor = false
                    style.hasBackgroundColor = false
                    style.linethrough = -1
                    style.underline = -1
                    style.bold = -1
                    style.italic = -1
                    style.fontSizeUnit = -1
                    style.rubyPosition = -1
                    style.combineUpright = false
                    // An empty selector leaves all targets empty; otherwise a trailing [..] part
                    // sets targetVoice if it matches voicePattern and is cut off either way, then
                    // the rest splits on dots, so c.yellow.big gives tag c and classes yellow and
                    // big, and v#intro gives tag v and id intro.
                    if ("" != selector) {
                        var targetTagDelimiterIndex = selector.indexOf('[')
                        if (targetTagDelimiterIndex != -1) {
                            val m = webvtt.WebvttCssParser.voicePattern.matcher(
                                selector.substring(targetTagDelimiterIndex)
                            )
                            if (m.matches()) {
                                style.targetVoice = m.group(1)!!
                            }
                            selector = selector.substring(0, targetTagDelimiterIndex)
                        }
                        val targetDescendants = selector.split(".").toTypedArray()
                        val target = targetDescendants[0]
                        targetTagDelimiterIndex = target.indexOf('#')
                        if (targetTagDelimiterIndex != -1) {
                            style.targetTag = target.substring(0, targetTagDelimiterIndex)
                            style.targetId = target.substring(targetTagDelimiterIndex + 1)
                        } else {
                            style.targetTag = target
                        }
                        if (targetDescendants.size > 1) {
                            val end = targetDescendants.size
                            Assertions.checkArgument(end <= targetDescendants.size)
                            style.targetClasses = HashSet(
                                Arrays.asList(
                                    *Arrays.copyOfRange(
                                        targetDescendants,
                                        1,
                                        end
                                    )
                                )
                            )
                        }
                    }
                    var token: String? = null
                    var foundClosingBrace = false
                    // Declarations are read until a } token or end of input; each is a property, a
                    // colon, then value tokens up to ; or }.
                    while (!foundClosingBrace) {
                        val position2 = bytes.position
                        token = webvtt.WebvttCssParser.parseNextToken(bytes, builder)
                        foundClosingBrace = token == null || "}" == token
                        if (!foundClosingBrace) {
                            bytes.setPosition(position2)
                            webvtt.WebvttCssParser.skipWhitespaceAndComments(bytes)
                            val property = webvtt.WebvttCssParser.parseIdentifier(bytes, builder)
                            // A declaration with no name or no following colon sets nothing, and
                            // the loop goes on from the current position.
                            if ("" != property && ":" == webvtt.WebvttCssParser.parseNextToken(bytes, builder)) {
                                webvtt.WebvttCssParser.skipWhitespaceAndComments(bytes)

                                val rawPropertyValue = StringBuilder()
                                var value: String? = null
                                var semicolonFound = false
                                while (!semicolonFound) {
                                    val position3 = bytes.position
                                    val ch = webvtt.WebvttCssParser.parseNextToken(bytes, builder)
                                    if (ch == null) {
                                        // Input ended before the declaration was terminated.
                                        break
                                    }
                                    // The terminator is put back so the check below can tell
                                    // whether it was ; or }.
                                    semicolonFound = "}" == ch || ";" == ch
                                    if (!semicolonFound) {
                                        rawPropertyValue.append(ch)
                                    } else {
                                        bytes.setPosition(position3)
                                        value = rawPropertyValue.toString()
                                    }
                                }
                                // Empty values and declarations cut off by end of input set
                                // nothing; a } terminator is rewound so the outer loop sees it and
                                // closes the rule.
                                if (value != null && "" != value) {
                                    val position3 = bytes.position
                                    val ch = webvtt.WebvttCssParser.parseNextToken(bytes, builder)
                                    val terminated = ";" == ch || "}" == ch
                                    if ("}" == ch) {
                                        bytes.setPosition(position3)
                                    }
                                    if (terminated) {
                                        // Unknown properties are ignored, and keyword checks are
                                        // exact, so font-weight: 700 or text-decoration:
                                        // line-through leaves the field at -1.
                                        if ("color" == property) {
                                            style.fontColor = ColorParser.parseCss(value, true)
                                            style.hasFontColor = true
                                        } else if ("background-color" == property) {
                                            style.backgroundColor = ColorParser.parseCss(value, true)
                                            style.hasBackgroundColor = true
                                        } else if ("ruby-position" == property) {
                                            if ("over" == value) {
                                                style.rubyPosition = 1
                                            } else if ("under" == value) {
                                                style.rubyPosition = 2
                                            }
                                        } else if ("text-combine-upright" == property) {
                                            // True for all or any value starting with digits; any
                                            // other value sets it false.
                                            style.combineUpright = "all" == value || value.startsWith("digits")
                                        } else if ("text-decoration" == property) {
                                            if ("underline" == value) {
                                                style.underline = 1
                                            }
                                        } else if ("font-family" == property) {
                                            style.fontFamily = Ascii.toLowerCase(value)
                                        } else if ("font-weight" == property) {
                                            if ("bold" == value) {
                                                style.bold = 1
                                            }
                                        } else if ("font-style" == property) {
                                            if ("italic" == value) {
                                                style.italic = 1
                                            }
                                        } else if ("font-size" == property) {
                                            // When fontSizePattern matches, group 2 picks the unit
                                            // code, % as 3, em as 2 and px as 1, and group 1 is
                                            // parsed as the size; a non-matching value only logs a
                                            // warning.
                                            val sizeValue = Ascii.toLowerCase(value)
                                            val matcher: Matcher =
                                                webvtt.WebvttCssParser.fontSizePattern.matcher(sizeValue)
                                            if (matcher.matches()) {
                                                when (matcher.group(2)!!) {
                                                    "%" -> style.fontSizeUnit = 3
                                                    "em" -> style.fontSizeUnit = 2
                                                    "px" -> style.fontSizeUnit = 1
                                                    else -> throw IllegalStateException()
                                                }
                                                style.fontSize = matcher.group(1)!!.toFloat()
                                            } else {
                                                Assertions.warn("WebvttCssParser", "Invalid font-size: '" + value + "'.")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A rule cut off by end of input, with no closing }, is not kept.
                    if ("}" == token) {
                        styles.add(style)
                    }
                }
                // These styles are passed to every later cue through parseCue.
                lines.addAll(styles)
            } else if (lineType == 3) {
                // A cue block starts either with the timing line or with an identifier line
                // followed by it, and the identifier is trimmed; if neither line matches
                // cueHeaderPattern, those lines are consumed and no cue is added.
                val charset: Charset = StandardCharsets.UTF_8
                val firstLine = lemmyResponse.readLine(charset)
                var cue: webvtt.WebvttCue? = null
                if (firstLine != null) {
                    val wc: Pattern = webvtt.WebvttParserUtil.cueHeaderPattern
                    val m = wc.matcher(firstLine)
                    if (m.matches()) {
                        cue = webvtt.WebvttParserUtil.parseCue(null, m, lemmyResponse, lines)
                    } else {
                        // The first line may be a cue identifier followed by the timing line.
                        val secondLine = lemmyResponse.readLine(charset)
                        if (secondLine != null) {
                            val matcher = wc.matcher(secondLine)
                            if (matcher.matches()) {
                                cue = webvtt.WebvttParserUtil.parseCue(
                                    firstLine.trim { it <= ' ' },
                                    matcher,
                                    lemmyResponse,
                                    lines
                                )
                            }
                        }
                    }
                }
                if (cue != null) {
                    cues.add(cue)
                }
            }
        }

        // E gets an unmodifiable copy of the cues, F their start and end times in pairs in cue
        // order, and G a sorted copy of F; cues at 0 to 2000000 and 1000000 to 3000000 µs give F =
        // [0, 2000000, 1000000, 3000000] and G = [0, 1000000, 2000000, 3000000].
        val lemmyResponse2 = z3_2()
        lemmyResponse2.E = Collections.unmodifiableList(ArrayList(cues))
        lemmyResponse2.F = LongArray(cues.size * 2)
        for (cueIndex in cues.indices) {
            val cue: webvtt.WebvttCue = cues.get(cueIndex)
            val index = cueIndex * 2
            val cueTimes = lemmyResponse2.F as LongArray
            cueTimes[index] = cue.startTimeUs
            cueTimes[index + 1] = cue.endTimeUs
        }
        val cueTimes = lemmyResponse2.F as LongArray
        val sortedCueTimes = Arrays.copyOf(cueTimes, cueTimes.size)
        lemmyResponse2.G = sortedCueTimes
        Arrays.sort(sortedCueTimes)

        subtitleutil.SubtitleEmitter.emit(lemmyResponse2, freshness, output)
    }

    /**
     * Looks up the extension constructor under a lock on the flag, then creates an extractor from
     * args; after the class is once found missing, the flag stays set and every later call returns
     * null at once.
     */
    fun getExtractor(vararg args: Any?): extractor.Extractor? {
        val extensionLoaded = second as AtomicBoolean
        val constructor: Constructor<*>? = synchronized(extensionLoaded) {
            if (!(second as AtomicBoolean).get()) {
                try {
                    (first as parser.ConstructorSupplier).getConstructor()
                } catch (e: ClassNotFoundException) {
                    (second as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        // Any failure of the constructor itself, a wrong argument list included, becomes an
        // IllegalStateException.
        try {
            return constructor.newInstance(*args) as extractor.Extractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Builds the unmodifiable snapshot of the map in first on the first call and returns that same
     * object afterwards, so entries added to first later are not seen; the lock keeps two first
     * calls from building two snapshots.
     */
    @Synchronized
    fun asUnmodifiableMap(): Map<*, *> {
        if (second == null) {
            second = Collections.unmodifiableMap(HashMap(first as HashMap<Any?, Any?>))
        }
        return second as Map<*, *>
    }

    fun videoSizeChanged(videoSize: VideoSize) {
        val handler = first as Handler?
        if (handler != null) {
            handler.post(dispatchers.EventRunnable(this, 4, videoSize))
        }
    }

    /**
     * Only kind 5 has its own text, labelling first as directBody and second as indirectBody;
     * other kinds use the default.
     */
    override fun toString(): String {
        when (kind) {
            5 -> return "OSOutcomeSource{directBody=$first, indirectBody=$second}"
            else -> return super.toString()
        }
    }

    /**
     * Logs the entry with the stored session unchanged; a null entry is dropped inside
     * logEventWithSession.
     */
    fun logEvent(entry: zzhx?) {
        try {
            this.logEventWithSession(entry, first as zzis)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * sessionCode is saved into the stored session, so later events carry it too, while a non-zero
     * sessionValue is set only on a copy for this event; 0 leaves the value as stored.
     */
    fun logEventWithCode(entry: zzhx?, sessionCode: Int, sessionValue: Long) {
        try {
            val sessionBuilder: zzfe = (first as zzis).h() as zziq
            sessionBuilder.g()
            zzis.r(sessionBuilder.F as zzis, sessionCode)
            var session = sessionBuilder.e() as zzis
            first = session
            if (sessionValue != 0L) {
                val valueBuilder: zzfe = session.h() as zziq
                valueBuilder.g()
                zzis.t(valueBuilder.F as zzis, sessionValue)
                session = valueBuilder.e() as zzis
            }
            this.logEventWithSession(entry, session)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * Rebuilds the entry with flag set in its q() details through zzjf.p, then logs it with the
     * stored session, or with a copy carrying sessionValue when that is non-zero; the stored
     * session itself is not changed. A null entry fails at entry!! and is only reported through
     * zzc.j.
     */
    fun logEventWithFlag(entry: zzhx?, sessionValue: Long, flag: Boolean) {
        try {
            val entryBuilder: zzfe = entry!!.h() as zzhv
            val detailsBuilder: zzfe = entry.q().h() as zzja
            detailsBuilder.g()
            zzjf.p(detailsBuilder.F as zzjf, flag)
            entryBuilder.g()
            zzhx.t(entryBuilder.F as zzhx, detailsBuilder.e() as zzjf)
            val builtEntry = entryBuilder.e() as zzhx
            val builtSession: zzis = if (sessionValue == 0L) {
                first as zzis
            } else {
                val valueBuilder: zzfe = (first as zzis).h() as zziq
                valueBuilder.g()
                zzis.t(valueBuilder.F as zzis, sessionValue)
                valueBuilder.e() as zzis
            }

            logEventWithSession(builtEntry, builtSession)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * Combines logEventWithCode and logEventWithFlag; the code is saved into the stored session
     * before the entry is rebuilt, so it stays even if a null entry then fails.
     */
    fun logEventFull(entry: zzhx?, sessionCode: Int, sessionValue: Long, flag: Boolean) {
        try {
            val sessionBuilder: zzfe = (first as zzis).h() as zziq
            sessionBuilder.g()
            zzis.r(sessionBuilder.F as zzis, sessionCode)
            first = sessionBuilder.e() as zzis
            val entryBuilder: zzfe = entry!!.h() as zzhv
            val detailsBuilder: zzfe = entry.q().h() as zzja
            detailsBuilder.g()
            zzjf.p(detailsBuilder.F as zzjf, flag)
            entryBuilder.g()
            zzhx.t(entryBuilder.F as zzhx, detailsBuilder.e() as zzjf)
            val builtEntry = entryBuilder.e() as zzhx
            val builtSession: zzis = if (sessionValue == 0L) {
                first as zzis
            } else {
                val valueBuilder: zzfe = (first as zzis).h() as zziq
                valueBuilder.g()
                zzis.t(valueBuilder.F as zzis, sessionValue)
                valueBuilder.e() as zzis
            }
            logEventWithSession(builtEntry, builtSession)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * Like logClientInfo with the reason written through zzji.r, but a null reason is not filtered
     * out and reaches zzji.r.
     */
    fun logEventWithReason(reason: zzij?) {
        try {
            val builder: zzjg = zzji.v()
            builder.h(first as zzis)
            builder.g()
            zzji.r(builder.F as zzji, reason)
            val event = builder.e() as zzji
            (second as com.onesignal.q_2).f(event)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

    /**
     * Like logEventWithReason with the value written through zzji.t; second is cast before
     * building, so a wrong second fails before any event is built.
     */
    fun logEventWithKind(eventKind: zzjo?) {
        try {
            val transport = second as com.onesignal.q_2
            val builder: zzjg = zzji.v()
            builder.h(first as zzis)
            builder.g()
            zzji.t(builder.F as zzji, eventKind)
            transport.f(builder.e() as zzji)
        } catch (t: Throwable) {
            zzc.j("BillingLogger", "Unable to log.", t)
        }
    }

}
