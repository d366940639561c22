/*
 * Subclasses get a compose rule that starts MainActivity before each test. They also get helpers
 * that drive sign-in through the host's activity result and write documents that the app then
 * reads. The helpers wait for idle after acting, so the assertions that follow see the updated
 * screen.
 */
package com.example.masterplan

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import com.example.masterplan.billing.PaymentService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.RemoteConfigServer
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * Drives the real MainActivity. Robolectric keeps the stand-ins' state from test to test, so each test signs
 * in its own new user, and what is shared (the signed-in user, templates, published config, the payment
 * answer) is reset after each test.
 */
abstract class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    val db get() = Firebase.firestore

    /**
     * The template query's .result is read at once, which needs the query to be complete already.
     * Each template found is deleted.
     */
    @After fun resetSharedState() {
        Firebase.auth.signOut()
        RemoteConfigServer.clear()
        PaymentService.answerPaidForTest(false)
        db.collection("templates").get().result.documents.forEach { it.reference.delete() }
        // Each test gets a new cacheDir, while FileProvider keeps the first one's paths for the whole JVM.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Taps the Google button and answers the host's account picker with [email]; returns the user's uid. */
    fun signIn(email: String = newEmail()): String {
        rule.onNodeWithText("Войти через Google").performClick()
        val shadow = shadowOf(rule.activity)
        // The Google button must have started an activity for result. Its intent is what the
        // answer below is matched against.
        val picker = shadow.nextStartedActivityForResult
        // RESULT_OK with the email extra is what the app receives as the chosen account.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email))
        rule.waitForIdle()
        // Throws if sign-in has not finished by the time the UI goes idle.
        return Firebase.auth.currentUser!!.uid
    }

    /** Signs in a new user, ends its trial while signed out, and signs it in again; returns its uid. */
    fun signInExpired(): String {
        val email = newEmail()
        val uid = signIn(email)
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Sign out").performClick()
        // One second in the past, so the trial has ended by the time the same email signs in
        // again.
        profileRef(uid).update(mapOf("trialEndDate" to Date(System.currentTimeMillis() - 1000)))
        signIn(email)
        return uid
    }

    fun profileRef(uid: String): DocumentReference =
        db.collection("users").document(uid).collection("profile").document("info")

    /** Stores a saved estimate for [uid] as the app writes it, with one row per (name, quantity, price). */
    fun saveEstimate(uid: String, name: String, date: Date, vararg rows: Triple<String, Double, Double>) {
        val items = rows.map { (itemName, qty, price) -> mapOf("id" to "", "name" to itemName, "unit" to "шт", "quantity" to qty, "price" to price) }
        // The total is the sum of quantity × price. Rows (3, 5200) and (120, 65) give 15 600 + 7
        // 800 = 23 400.
        val total = rows.sumOf { it.second * it.third }
        // document() picks a new id, so each call adds an estimate and never replaces one.
        db.collection("users").document(uid).collection("saved_estimates").document()
            .set(mapOf("name" to name, "date" to date, "totalAmount" to total, "items" to items))
        rule.waitForIdle()
    }

    companion object {
        /**
         * Kept in the companion, so it keeps counting across tests in one JVM. Every call gets an
         * address not used before: user1, user2, and so on.
         */
        private var users = 0
        fun newEmail() = "user${++users}@example.com"
    }
}
