/*
 * Supplies many unrelated orderings from one Comparator class, with kind choosing the rule and
 * fixing which casts each compare call makes on its arguments. Kind 8 builds further instances of
 * this class (kinds 11 and 12) to pick and compare the best element of each list. A kind paired
 * with the wrong argument types fails with a ClassCastException.
 */
package app.listeners

import com.google.common.collect.ComparisonChain
import com.google.common.collect.Ordering
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence
import instrument.ReportHandler
import jobs.JobEntry
import media.StreamFormat
import queue.QueueItem
import records.HolderItem
import records.RecordItem
import reports.ReportData
import safety.CrashShield
import timing.TimedEntry
import tracks.AudioCandidate
import tracks.TextCandidate
import tracks.TrackCandidate
import tracks.TrackPicker
import tracks.VideoCandidate
import java.io.File
import java.util.Collections
import java.util.Comparator

class MultiComparator(val kind: Int) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any) = when (kind) {
        // Largest size comes first, then name and then path in ascending order; the receiver is
        // o2, so o2 sits on the left side of the size comparison.
        0 -> (o2 as SortKey).run {
            var compare = size.compareTo((o1 as SortKey).size)
            if (compare == 0) {
                compare = (o1 as SortKey).name.compareTo(name)
                if (compare == 0)
                    compare = (o1 as SortKey).path.compareTo(path)
            }
            compare
        }
        // Highest score comes first, and ties are broken by name and then by path, both
        // descending.
        1 -> (o1 as SortKey).run {
            var compare = (o2 as SortKey).score.compareTo(score)
            if (compare == 0) {
                compare = (o2 as SortKey).name.compareTo(name)
                if (compare == 0)
                    compare = (o2 as SortKey).path.compareTo(path)
            }
            compare
        }
        2 -> {
            val first = o1 as ReportData
            val second = o2 as ReportData
            var result = 0
            // The result stays 0 when the shield reports ReportHandler as crashing or when a
            // throwable is caught, so such pairs compare as equal.
            if (!CrashShield.isObjectCrashing(ReportHandler::class.java)) {
                try {
                    val firstTime = first.timestamp
                    // A null first timestamp gives -1 even when the second is also null; otherwise
                    // newer timestamps sort first, e.g. first 5 and second 9 gives 1.
                    if (firstTime == null) result = -1
                    else {
                        val secondTime = second.timestamp
                        result = if (secondTime == null) 1
                        else if (secondTime < firstTime) -1
                        else if (secondTime == firstTime) 0
                        else 1
                    }
                } catch (e: Throwable) {
                    CrashShield.handleThrowable(ReportHandler::class.java, e)
                }
            }
            result
        }
        3 -> (o1 as ReportData).run {
            // Same newest-first rule as kind 2 but without the shield, including -1 for a null o1
            // timestamp.
            if (timestamp != null) if ((o2 as ReportData).timestamp != null) o2.timestamp!!.compareTo(timestamp!!) else 1
            else -1
        }
        4 -> (o1 as JobEntry).run {
            // Newest createdAt comes first; a null o1 value gives -1 and a null o2 value gives 1.
            if (createdAt != null) if ((o2 as JobEntry).createdAt != null) o2.createdAt!!.compareTo(createdAt!!) else 1
            else -1
        }
        // Highest bitrate comes first, computed as the difference o2 minus o1.
        5 -> (o1 as StreamFormat).run { (o2 as StreamFormat).bitrate - bitrate }
        6 -> (o1 as Int).run {
            // -1 sorts before every other value and the rest ascend by difference, so -1, 2, 7 is
            // the sorted order.
            if (this == -1) {
                if ((o2 as Int) == -1) 0
                else -1
            } else if ((o2 as Int) == -1) 1
            else this - (o2 as Int)
        }
        // Lists are ranked only by the priority of their first element; an empty list throws.
        7 -> Integer.compare(((o1 as List<*>)[0] as TrackCandidate).priority, ((o2 as List<*>)[0] as TrackCandidate).priority)
        // Compares the best candidate of each list under kind 11, then the list sizes, then the
        // best candidate under kind 12.
        8 -> ComparisonChain.a
            .compare(
                Collections.max(o1 as List<VideoCandidate>, MultiComparator(11)),
                Collections.max(o2 as List<VideoCandidate>, MultiComparator(11)),
                MultiComparator(11)
            )
            .compare(o1.size, o2.size)
            .compare(
                Collections.max(o1, MultiComparator(12)),
                Collections.max(o2, MultiComparator(12)),
                MultiComparator(12)
            )
            .result()
        // Each list's maximum is found with the candidates' natural ordering.
        9 -> Collections.max(o1 as List<AudioCandidate>).compareWith(Collections.max(o2 as List<AudioCandidate>))
        10 -> (o1 as List<TextCandidate>)[0].compareWith((o2 as List<TextCandidate>)[0])
        11 -> ComparisonChain.a
            .d((o1 as VideoCandidate).supported, (o2 as VideoCandidate).supported)
            .compare((o1 as VideoCandidate).mimeTypeIndex, (o2 as VideoCandidate).mimeTypeIndex, Ordering.c().g())
            .compare((o1 as VideoCandidate).roleScore, (o2 as VideoCandidate).roleScore)
            .compare((o1 as VideoCandidate).languageScore, (o2 as VideoCandidate).languageScore)
            .d((o1 as VideoCandidate).mainProfile, (o2 as VideoCandidate).mainProfile)
            .compare((o1 as VideoCandidate).codecScore, (o2 as VideoCandidate).codecScore)
            .d((o1 as VideoCandidate).mixedMimeTypes, (o2 as VideoCandidate).mixedMimeTypes)
            .d((o1 as VideoCandidate).withinMaxSize, (o2 as VideoCandidate).withinMaxSize)
            .d((o1 as VideoCandidate).withinMinSize, (o2 as VideoCandidate).withinMinSize)
            .compare((o1 as VideoCandidate).preferenceIndex, (o2 as VideoCandidate).preferenceIndex, Ordering.c().g())
            .d((o1 as VideoCandidate).primaryDecoder, (o2 as VideoCandidate).primaryDecoder)
            .d((o1 as VideoCandidate).hardwareAccelerated, (o2 as VideoCandidate).hardwareAccelerated)
            .run {
                // Decoder score joins the chain only when o1 is both the primary decoder and
                // hardware accelerated.
                if ((o1 as VideoCandidate).primaryDecoder && (o1 as VideoCandidate).hardwareAccelerated)
                    compare((o1 as VideoCandidate).decoderScore, (o2 as VideoCandidate).decoderScore)
                else this
            }
            .result()
        12 -> o1.run {
            // valueOrdering applies when o1 is within max size and supported, otherwise its g()
            // form is used; bitrate and then pixel count are compared with that same ordering.
            val ordering = if ((o1 as VideoCandidate).withinMaxSize && (o1 as VideoCandidate).supported) TrackPicker.valueOrdering else TrackPicker.valueOrdering.g()
            ComparisonChain.a.compare((o1 as VideoCandidate).bitrate, (o2 as VideoCandidate).bitrate, ordering)
                .compare((o1 as VideoCandidate).pixelCount, (o2 as VideoCandidate).pixelCount, ordering).result()
        }
        13 -> (o1 as TimedEntry).index - (o2 as TimedEntry).index
        14 -> (o1 as TimedEntry).weight.compareTo((o2 as TimedEntry).weight)
        15 -> (o1 as ByteArray).run {
            // Shorter arrays sort first; arrays of equal length compare their first differing byte
            // as signed values, e.g. [1, 2] vs [1, 5] gives -3, and identical arrays give 0.
            if (size != (o2 as ByteArray).size) size - (o2 as ByteArray).size
            else {
                var result = 0
                for (i in indices) {
                    if (this[i] != o2[i]) {
                        result = this[i] - o2[i]
                        break
                    }
                }
                result
            }
        }
        // Higher priority comes first, since o2 is on the left of the comparison.
        16 -> (o1 as QueueItem).run { Integer.compare((o2 as QueueItem).priority, priority) }
        17 -> CrashlyticsReportPersistence.d(o1 as File, o2 as File)
        18 -> CrashlyticsReportPersistence.c(o1 as File, o2 as File)
        19 -> Integer.compare((o1 as HolderItem).entry.position, (o2 as HolderItem).entry.position)
        else -> java.lang.Long.compare((o1 as RecordItem).timestamp, (o2 as RecordItem).timestamp)
    }
}
