// Stand-in for the Firebase Remote Config console/server (not served here): the values currently published,
// which FirebaseRemoteConfig.fetchAndActivate copies into the app's active values. Nothing is published by
// default; a test or a run publishes with publish(...). Values are kept as strings, as the service does.
package com.google.firebase.remoteconfig

object RemoteConfigServer {
    @Volatile
    private var published: Map<String, String> = emptyMap()

    /** Replaces everything published with these values (each stored as its toString()). */
    fun publish(values: Map<String, Any>) {
        published = values.mapValues { (_, value) -> value.toString() }
    }

    /** Unpublishes everything. */
    fun clear() {
        published = emptyMap()
    }

    internal fun current(): Map<String, String> = published
}
