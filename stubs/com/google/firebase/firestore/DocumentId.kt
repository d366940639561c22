// Stand-in for Firestore's @DocumentId (firebase-firestore, not served here): marks the field that holds the
// document's id; it is not stored on write and is filled from the document id by toObject. Targets FIELD only,
// so on a Kotlin constructor `val` it lands on the backing field.
package com.google.firebase.firestore

/**
 * The real annotation may also go on getter methods.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class DocumentId
