// Stand-in for Firestore's @ServerTimestamp (firebase-firestore, not served here): a field left null is
// stored as the write time (a java.util.Date). Targets FIELD only, so on a Kotlin constructor `val` it lands
// on the backing field.
package com.google.firebase.firestore

/**
 * This annotation applies to fields only, while the real one also applies to getters and takes the
 * server's time.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ServerTimestamp
