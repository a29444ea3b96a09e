/*
 * Packs a single deferred action into a Runnable: the constructor stores a receiver object, an
 * integer kind and an argument, and run() switches on kind. Each branch casts target and payload
 * to the types it expects and performs one step, such as applying a player setting, classifying
 * the active network, reporting media metrics, finishing a job or rewriting account records.
 * Instances share no state beyond what their target objects hold, so each one can be posted to a
 * Handler or executor and run on its own. The caller must pair kind with matching target and
 * payload types, because every branch casts without checking and a mismatch throws
 * ClassCastException when the runnable executes.
 */
package app.dispatch

import android.app.job.JobParameters
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Pair
import android.view.View

import androidx.media3.ui.PlayerView
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.x_2
import androidx.room.b0_2

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

import dev.ralvirex.frames.ui.activities.GetPremiumActivity
import dev.ralvirex.frames.ui.fragments.base.BaseFramesFragment

import app.account.Callback
import app.account.Manager
import app.account.Record
import app.account.RequestBatch
import app.account.Response
import app.analytics.AnalyticsEvent
import app.analytics.MetricsReporter
import app.audio.Dispatcher
import app.audio.EventData
import app.audio.EventTask
import app.billing.ProductDetailsResult
import app.billing.PurchaseResult
import app.common.ObjectPair
import app.common.WorkId
import app.compat.BackInvoker
import app.compat.OnBackCompat
import app.constraints.Listener
import app.dispatch2.TypedDispatcher
import app.fonts.TypefaceHolder
import app.futures.CancelableResult
import app.futures.TaskImpl
import app.os.AsyncHandlers
import app.player.CompositeTimeline
import app.player.DecoderStats
import app.player.IntEvent
import app.player.PeriodInfoHolder
import app.player.PlayerComponentListener
import app.player.PlayerException
import app.player.PlayerImpl
import app.player.PlayerMessage
import app.player.PlayerOwner
import app.receiver.ReceiverHolder
import app.session.SessionEvent
import app.source.SessionHost
import app.tasks.ContextTask
import app.trackers.Owner
import app.ui.ButtonLabels
import app.work.ListenerRegistry
import app.work.TaskOwner
import app.work.Token
import app.workcontrol.Controller

import java.util.Date
import java.util.Random

class DispatchRunnable(val target: Any, val kind: Int, val payload: Any) : Runnable {

	override fun run() {
		// Kinds 0 through 28 have their own branch; every other value, negatives included, falls
		// to the final else branch, which expects a list of callback pairs and a request batch.
		when (kind) {
			0 -> {
				val holder = target as SettingHolder
				val prev = holder.value
				holder.value = payload
				// The values are compared with equals, so posting the same id twice resets the
				// player only once; the new value is stored even when it is unchanged.
				if (prev != payload) {
					val owner = holder.owner as PlayerOwner
					val player = owner.player
					val id = payload as Int
					// The reset comes first, then both properties receive the same id, and only
					// then is an IntEvent carrying the id queued under code 21.
					player.reset()
					player.setIntProperty(1, 10, id)
					player.setIntProperty(2, 10, id)
					val ev = IntEvent(id, 1)
					player.eventQueue.post(21, ev)
				}
			}
			1 -> {
				val listener = target as NetworkStateListener
				val filter = IntentFilter()
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
				// The listener is wrapped in a ReceiverHolder built with the value 1, and that
				// holder is registered for connectivity broadcasts on the Context passed as
				// payload.
				val wrapper = ReceiverHolder(1, listener)
				val ctx = payload as Context
				ctx.registerReceiver(wrapper, filter)
			}
			2 -> {
				val wrapper = target as ReceiverHolder
				val listener = wrapper.listener as NetworkStateListener
				val ctx = payload as Context
				val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
				// Maps the active connection to a network type code; 0 when it cannot be determined.
				var network = 0
				if (cm != null) {
					try {
						// No connection at all gives 1. For connected mobile, HSPA gives 4, EDGE
						// gives 3 and an unlisted subtype gives 6, while a connected type outside
						// the listed ones gives 8. A SecurityException anywhere in the lookup
						// resets the result to 0.
						val info = cm.activeNetworkInfo
						if (info == null || !info.isConnected) {
							network = 1
						} else {
							when (info.type) {
								ConnectivityManager.TYPE_WIFI -> network = 2
								ConnectivityManager.TYPE_WIMAX -> network = 5
								ConnectivityManager.TYPE_ETHERNET -> network = 7
								ConnectivityManager.TYPE_MOBILE,
								ConnectivityManager.TYPE_MOBILE_DUN,
								ConnectivityManager.TYPE_MOBILE_HIPRI -> when (info.subtype) {
									TelephonyManager.NETWORK_TYPE_GPRS,
									TelephonyManager.NETWORK_TYPE_EDGE -> network = 3
									TelephonyManager.NETWORK_TYPE_UMTS,
									TelephonyManager.NETWORK_TYPE_CDMA,
									TelephonyManager.NETWORK_TYPE_EVDO_0,
									TelephonyManager.NETWORK_TYPE_EVDO_A,
									TelephonyManager.NETWORK_TYPE_1xRTT,
									TelephonyManager.NETWORK_TYPE_HSDPA,
									TelephonyManager.NETWORK_TYPE_HSUPA,
									TelephonyManager.NETWORK_TYPE_HSPA,
									TelephonyManager.NETWORK_TYPE_IDEN,
									TelephonyManager.NETWORK_TYPE_EVDO_B,
									TelephonyManager.NETWORK_TYPE_EHRPD,
									TelephonyManager.NETWORK_TYPE_HSPAP,
									TelephonyManager.NETWORK_TYPE_TD_SCDMA -> network = 4
									TelephonyManager.NETWORK_TYPE_LTE -> network = 5
									TelephonyManager.NETWORK_TYPE_IWLAN -> network = 2
									TelephonyManager.NETWORK_TYPE_NR -> {
										// NR counts as 9 only when Platform.sdkInt is at least 29;
										// below that it falls back to 0.
										network = if (Platform.sdkInt >= 29) 9 else 0
									}
									else -> network = 6
								}
								else -> network = 8
							}
						}
					} catch (e: SecurityException) {
						network = 0
					}
				}
				// Only code 5 on SDK 31 or later skips the direct report. Every other result,
				// including 0 from a missing ConnectivityManager, goes straight to
				// listener.report.
				if (Platform.sdkInt < 31 || network != 5) {
					listener.report(network)
				} else {
					try {
						val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
						val cb = NetworkTypeCallback(listener)
						// The callback is registered on the listener's executor and then
						// unregistered straight after, and any reporting on this path is left to
						// NetworkTypeCallback. If either call throws a RuntimeException, the
						// listener receives 5.
						tm.registerTelephonyCallback(listener.executor, cb)
						tm.unregisterTelephonyCallback(cb)
					} catch (e: RuntimeException) {
						listener.report(5)
					}
				}
			}
			3 -> {
				val text = target as String
				val buttonText = payload as String
				ButtonLabels.show(text, buttonText, FloatArray(0))
			}
			4 -> {
				val task = target as Runnable
				val latch = payload as b0_2
				// d() on the payload runs in the finally block, so it is called whether task.run()
				// returns or throws; kind 23 does the same with target and payload swapped.
				try {
					task.run()
				} finally {
					latch.d()
				}
			}
			5 -> {
				val view = target as PlayerView
				val bmp = payload as Bitmap
				PlayerView.a(view, bmp)
			}
			6 -> {
				val service = target as JobInfoSchedulerService
				val params = payload as JobParameters
				// Passing false as the reschedule flag reports the job as finished, with no retry
				// requested.
				service.jobFinished(params, false)
			}
			7 -> {
				val result = payload as PurchaseResult
				GetPremiumActivity.f(target as GetPremiumActivity, result)
			}
			8 -> {
				val details = payload as ProductDetailsResult
				GetPremiumActivity.k(target as GetPremiumActivity, details)
			}
			9 -> {
				BaseFramesFragment.k(target as View, payload as BaseFramesFragment)
			}
			10 -> {
				val compat = target as OnBackCompat
				val invoker = payload as BackInvoker
				OnBackCompat.addObserverForBackInvoker(compat, invoker)
			}
			11 -> {
				val player = target as PlayerImpl
				val msg = payload as x_2
				// Each message subtracts its own count c, and the timeline is applied only once
				// the total reaches zero. For example, with 3 pending, a message with c = 2 leaves
				// 1 and applies nothing; a later message with c = 1 brings the total to 0 and
				// applies.
				player.pendingOps -= msg.c
				val total = player.pendingOps
				// A seek recorded by any message in the batch stays set until the final message,
				// which clears hasPendingSeek.
				if (msg.d) {
					player.pendingSeekPosition = msg.e
					player.hasPendingSeek = true
				}
				if (total == 0) {
					val holder = msg.f as PeriodInfoHolder
					val timeline = holder.timeline
					// Moving from a non-empty timeline to an empty one clears the pending index to
					// -1 and the pending position to 0.
					if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
						player.pendingIndex = -1
						player.pendingPosition = 0
					}
					if (!timeline.isEmpty()) {
						val list = (timeline as CompositeTimeline).timelines.asList()
						// The child count is checked against the holder count through
						// Logs.checkArgument, and then child j is assigned to holder j.
						Logs.checkArgument(list.size == player.mediaSourceHolders.size)
						for (j in list.indices) {
							val mediaSourceHolder = player.mediaSourceHolders[j]
							mediaSourceHolder.timeline = list[j]
						}
					}
					var positionUs: Long
					val positionChanged: Boolean
					if (player.hasPendingSeek) {
						val sameMediaPeriod = holder.mediaPeriodId == player.playbackInfo.mediaPeriodId && holder.discontinuityPositionUs == player.playbackInfo.positionUs
						if (!sameMediaPeriod) {
							positionChanged = true
							// Ads and empty timelines use the discontinuity position as it is.
							// Otherwise the position is shifted by the period's offset in its
							// window, so 2,000,000 us plus a positionInWindowUs of 500,000 gives
							// 2,500,000.
							if (timeline.isEmpty() || holder.mediaPeriodId.isAd) {
								positionUs = holder.discontinuityPositionUs
							} else {
								val mediaPeriodId = holder.mediaPeriodId
								val startPositionUs = holder.discontinuityPositionUs
								val periodUid = mediaPeriodId.periodUid
								val period = player.period
								timeline.getPeriodByUid(periodUid, period)
								positionUs = startPositionUs + period.positionInWindowUs
							}
						} else {
							positionChanged = false
							// Long.MIN_VALUE + 1 is passed as the position whenever no position
							// change is reported.
							positionUs = -9223372036854775807L
						}
					} else {
						positionUs = -9223372036854775807L
						positionChanged = false
					}
					player.hasPendingSeek = false
					player.updatePlaybackInfo(
						holder,
						1,
						positionChanged,
						player.pendingSeekPosition,
						positionUs,
						-1,
						false,
					)
				}
			}
			12 -> {
				val msg = payload as PlayerMessage
				try {
					synchronized(msg) {}
					try {
						msg.target.handleMessage(msg.type, msg.payload)
					} finally {
						// Because this runs in finally, the message is marked even when
						// handleMessage throws; a PlayerException is then logged and rethrown
						// wrapped in a RuntimeException.
						msg.markProcessed(true)
					}
				} catch (e: PlayerException) {
					Logs.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
					throw RuntimeException(e)
				}
			}
			13 -> {
				val event = payload as TrackChangeEvent
				// Kinds 13 to 17 each forward one android.media.metrics object to the target's
				// reporter, using the report method for that event type.
				val reporter = (target as MetricsReporter).reporter
				reporter.reportTrackChangeEvent(event)
			}
			14 -> {
				val event = payload as NetworkEvent
				val reporter = (target as MetricsReporter).reporter
				reporter.reportNetworkEvent(event)
			}
			15 -> {
				val event = payload as PlaybackErrorEvent
				val reporter = (target as MetricsReporter).reporter
				reporter.reportPlaybackErrorEvent(event)
			}
			16 -> {
				val metrics = payload as PlaybackMetrics
				val reporter = (target as MetricsReporter).reporter
				reporter.reportPlaybackMetrics(metrics)
			}
			17 -> {
				val event = payload as PlaybackStateEvent
				val reporter = (target as MetricsReporter).reporter
				reporter.reportPlaybackStateEvent(event)
			}
			18 -> {
				sendEvent()
			}
			19 -> {
				val event = payload as EventData
				val typed = target as TypedDispatcher
				val inner = typed.payload as Dispatcher
				val source = inner.source
				// Nothing is posted when the source pair holds no Handler in first; otherwise an
				// EventTask built with 9 wraps the source and the event.
				val worker = source.first as Handler?
				if (worker != null) {
					val task = EventTask(source, event, 9)
					worker.post(task)
				}
			}
			20 -> {
				notifyAllListeners()
			}
			21 -> {
				val taskOwner = target as TaskOwner
				val task = payload as TaskImpl
				// The task is cancelled, with interruption allowed, only when the owner's runner
				// result is a CancelableResult; any other result leaves it running.
				if (taskOwner.runner.result is CancelableResult) {
					task.cancel(true)
				}
			}
			22 -> {
				val controller = target as Controller
				val token = payload as Token
				controller.launcher.release(token, 3)
			}
			23 -> {
				val task = payload as Runnable
				val latch = target as b0_2
				try {
					task.run()
				} finally {
					latch.d()
				}
			}
			24 -> {
				val holder = target as TypefaceHolder
				val typeface = payload as Typeface
				holder.setTypeface(typeface)
			}
			25 -> {
				val consumer = target as ValueConsumer
				consumer.accept(payload)
			}
			26 -> {
				val host = target as SessionHost
				val event = payload as SessionEvent
				host.onSession(event)
			}
			27 -> {
				val initializer = target as ProfileInstallerInitializer
				val handler: Handler
				// SDK 28 and above take the handler from AsyncHandlers.create on the main looper,
				// while older versions use a plain main-looper Handler.
				if (Build.VERSION.SDK_INT >= 28) {
					handler = AsyncHandlers.create(Looper.getMainLooper())
				} else {
					val mainLooper = Looper.getMainLooper()
					handler = Handler(mainLooper)
				}
				// Random delay between 5 and 6 seconds.
				val rng = Random()
				var delay = 1000
				// Math.max keeps the bound positive, because nextInt throws
				// IllegalArgumentException for a bound of zero or less. A draw of 420 gives a
				// delay of 5420 ms.
				val spread = rng.nextInt(Math.max(delay, 1))
				val backoff = 5000
				delay = spread + backoff
				val delayMs = delay.toLong()
				val context = payload as Context
				val task = ContextTask(context, 2)
				handler.postDelayed(task, delayMs)
			}
			28 -> {
				val listenerList = target as List<Listener>
				val owner = payload as Owner
				val state = owner.state
				// The owner's state is read once before the loop, so every listener receives the
				// same value.
				for (listener in listenerList) {
					listener.onEvent(state)
				}
			}
			else -> {
				val callbacks = target as ArrayList<*>
				val batch = payload as RequestBatch
				// Every stored callback receives its paired Response before any pending record is
				// processed.
				for (item in callbacks) {
					val pair = item as Pair<*, *>
					val callback = pair.first as Callback
					val response = pair.second as Response
					callback.onResult(response)
				}
				for (pending in batch.items) {
					val oldRecord = pending.record
					val req = pending.request
					val preserve = pending.active
					val notes = pending.noteSet
					val highlights = pending.highlightSet
					val reminders = pending.reminderSet
					val manager = pending.manager
					// inFlight is cleared in the finally block for every pending item, including
					// items skipped by continue and items whose save throws.
					val inFlight = manager.running
					val newName = req.tag as String?
					val offset = req.seconds
					val offsetMs = req.timestamp as Long?
					val newAddress = req.extra as String?
					try {
						val saved = Manager.shared
						val session = saved.session()
						val currentRecord = session.current
						// Keys are compared by reference (!==), so an equal but separate key
						// object also causes the item to be skipped.
						if (currentRecord == null || currentRecord.key !== oldRecord.key) {
							continue
						}
						// The record is rewritten only when preserve is set, a new name is given
						// or seconds is non-zero; otherwise nothing is saved.
						if (preserve.get() || newName != null || offset != 0) {
							val date = oldRecord.date
							val newDate: Date
							// A non-zero seconds value is an absolute epoch time, so 90 gives
							// Date(90,000). Failing that, a non-zero offsetSeconds is added to
							// now, so 60 means one minute ahead; with both at zero, the old date
							// is kept. Widening to Long before multiplying keeps the product from
							// overflowing Int.
							if (offset != 0) {
								val ms = offset.toLong() * 1000
								newDate = Date(ms)
							} else {
								if (req.offsetSeconds != 0) {
									val now = System.currentTimeMillis()
									val addSecs = req.offsetSeconds.toLong() * 1000
									newDate = Date(now + addSecs)
								} else {
									newDate = date
								}
							}
							var clean = newName
							if (clean == null) {
								clean = oldRecord.label
							}
							val id = oldRecord.id
							val key = oldRecord.key
							var savedNotes = notes
							// When preserve is false, all three sets come from the old record;
							// when it is true, the pending item's sets replace them.
							if (!preserve.get()) {
								savedNotes = oldRecord.noteSet
							}
							var savedHighlights = highlights
							if (!preserve.get()) {
								savedHighlights = oldRecord.highlightSet
							}
							var savedReminders = reminders
							if (!preserve.get()) {
								savedReminders = oldRecord.reminderSet
							}
							val kind = oldRecord.kind
							// created is always the current time. seen comes from the request
							// timestamp, in seconds, when it is present, and otherwise from the
							// old record.
							val created = Date()
							val seen: Date
							if (offsetMs != null) {
								val seconds = offsetMs as Long
								val ms2 = seconds * 1000
								seen = Date(ms2)
							} else {
								seen = oldRecord.dateFallback
							}
							// The label and the extra likewise fall back to the old record when
							// the request leaves them null.
							val addr = newAddress ?: oldRecord.extraFallback
							val updated = Record(clean, id, key, savedNotes, savedHighlights, savedReminders, kind, newDate, created, seen, addr)
							// The session is fetched again from Manager.shared for the save, and
							// true is passed to save.
							saved.session().save(updated, true)
						}
					} finally {
						inFlight.set(false)
					}
				}
			}
		}
	}

	private fun sendEvent() {
		val dispatcher = target as ObjectPair
		val counters = payload as DecoderStats
		synchronized(counters) {}
		val listener = dispatcher.second as PlayerComponentListener
		val analytics = listener.player.analytics
		// Event code 1013 is sent with the event time of the queue tracker's playing period.
		analytics.sendEvent(analytics.eventTimeFor(analytics.queueTracker.playingPeriod), 1013, AnalyticsEvent(21))
	}

	private fun notifyAllListeners() {
		val registry = target as ListenerRegistry
		val id = payload as WorkId
		// Every delivery of the id, with false, runs while registry.lock is held, so a listener
		// that blocks also holds up any other code waiting on that lock.
		synchronized(registry.lock) {
			for (entry in registry.listeners) {
				entry.deliver(id, false)
			}
		}
	}
}
