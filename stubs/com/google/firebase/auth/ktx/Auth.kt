// Stand-in for Firebase Auth's Kotlin extensions (firebase-auth-ktx, not served here): the process-wide FirebaseAuth.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.instance
