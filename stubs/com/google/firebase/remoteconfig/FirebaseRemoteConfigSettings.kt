// Stand-in for Firebase Remote Config's settings (firebase-config, not served here). The minimum fetch
// interval is kept but not enforced: every fetch reads the stand-in server.
package com.google.firebase.remoteconfig

/**
 * Unlike the real settings class, there is no fetch timeout setting.
 */
class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        /** The real client's default is 12 hours. */
        var minimumFetchIntervalInSeconds: Long = 43200L

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
