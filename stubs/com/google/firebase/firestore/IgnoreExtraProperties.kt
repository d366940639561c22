// Stand-in for Firestore's @IgnoreExtraProperties (firebase-firestore, not served here): marks a class whose
// stored fields without a matching class field are skipped by toObject (the stand-in skips them for every class).
package com.google.firebase.firestore

/**
 * This annotation has no effect here, since extra fields are always skipped; without it, real
 * Firestore logs a warning.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties
