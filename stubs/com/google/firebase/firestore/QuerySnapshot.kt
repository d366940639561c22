// Stand-in for Firestore's QuerySnapshot (firebase-firestore, not served here): a query's documents, in query
// order, as they were when the snapshot was taken.
package com.google.firebase.firestore

/**
 * Only the document list is offered, with no size, isEmpty, toObjects or metadata as on the real
 * class.
 */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
