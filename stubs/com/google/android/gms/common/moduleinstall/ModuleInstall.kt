// Stand-in for Google Play services' optional-module installer (ModuleInstall in play-services-base),
// whose device service does not exist off a phone. The ML Kit stand-ins ship inside the app, so every
// module counts as installed. This class takes the library's place on the class path (sources first).
package com.google.android.gms.common.moduleinstall

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.OptionalModuleApi
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ModuleInstall {
    @JvmStatic
    fun getClient(context: Context): ModuleInstallClient = InstalledModules

    @JvmStatic
    fun getClient(activity: Activity): ModuleInstallClient = InstalledModules

    private object InstalledModules : ModuleInstallClient {
        override fun areModulesAvailable(vararg apis: OptionalModuleApi): Task<ModuleAvailabilityResponse> =
            Tasks.forResult(ModuleAvailabilityResponse(true, 0))

        override fun installModules(request: ModuleInstallRequest): Task<ModuleInstallResponse> =
            Tasks.forResult(ModuleInstallResponse(0, true))

        override fun deferredInstall(vararg apis: OptionalModuleApi): Task<Void> = Tasks.forResult(null)

        override fun releaseModules(vararg apis: OptionalModuleApi): Task<Void> = Tasks.forResult(null)

        override fun getInstallModulesIntent(vararg apis: OptionalModuleApi): Task<ModuleInstallIntentResponse> =
            Tasks.forException(UnsupportedOperationException("No install intent: modules are installed"))

        override fun unregisterListener(listener: InstallStatusListener): Task<Boolean> = Tasks.forResult(true)

        override fun getApiKey(): ApiKey<Api.ApiOptions.NoOptions> =
            throw UnsupportedOperationException("No Play services connection")
    }
}
