package dev.ralvirex.frames

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.mlkit.common.sdkinternal.MlKitContext
import dev.ralvirex.frames.ui.InputEventRecycleGuard
import dev.ralvirex.frames.ui.MemoryExitReporter

/**
 * The app process: installs the process-wide guards, reports how earlier processes ended and
 * configures WorkManager on demand.
 */
class FramesApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        InputEventRecycleGuard.install()
        // Firebase from res/values/firebase.xml; the library's init provider is not merged here.
        FirebaseApp.initializeApp(this)
        // ML Kit (subject segmentation) likewise; its components are declared in the manifest.
        MlKitContext.initializeIfNeeded(this)
        MemoryExitReporter.reportRecentExits(this)
    }
}
