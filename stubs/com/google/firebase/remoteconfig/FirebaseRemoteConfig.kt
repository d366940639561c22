// Stand-in for Firebase Remote Config (firebase-config, not served here): one process-wide instance whose
// fetchAndActivate copies what RemoteConfigServer currently publishes into the active values (the Task's
// result is true when that changed the active values). getLong reads an active value as a whole number (0
// when absent or not a whole number), getString as text ("" when absent). There are no in-app defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()

    @Volatile
    private var active: Map<String, String> = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult<Void>(null)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val fetched = RemoteConfigServer.current()
        val changed = synchronized(this) {
            (fetched != active).also { active = fetched }
        }
        return Tasks.forResult(changed)
    }

    fun getLong(key: String): Long = active[key]?.trim()?.toLongOrNull() ?: 0L

    fun getString(key: String): String = active[key] ?: ""

    internal companion object {
        val instance: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig() }
    }
}
