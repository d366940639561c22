/*
 * Signs the user in with Google through Firebase and chooses which Compose screen to show.
 * SignInScreen launches the Google sign-in intent. The result launcher takes the ID token from the
 * result, and firebaseAuthWithGoogle turns it into a Firebase credential. The auth state listener
 * then updates user and asks EstimatesViewModel to check or register that user. The screen shown
 * depends on user, the view model's isSubscriptionValid flow and two local flags. Every sign-out
 * path ends both the Firebase session and the Google client session.
 */
package com.example.masterplan

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.masterplan.ui.screens.EstimateTableScreen
import com.example.masterplan.ui.screens.HomeScreen
import com.example.masterplan.ui.screens.SignInScreen
import com.example.masterplan.ui.screens.SubscriptionScreen
import com.example.masterplan.ui.theme.MasterPlanTheme
import com.example.masterplan.viewmodel.EstimatesViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

class MainActivity : ComponentActivity() {
    /**
     * Assigned at the start of onCreate, before the launcher callback or the composition can read
     * it; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var auth: FirebaseAuth 

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        auth = Firebase.auth
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Must be registered here in onCreate, because the Activity Result API throws if
        // registration happens after the activity has started, for example inside a click handler.
        val googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // getResult rethrows a failed or cancelled sign-in as ApiException, which shows
                // the toast. A null account or a missing idToken skips Firebase sign-in without
                // any message.
                val account = task.getResult(ApiException::class.java)
                account?.idToken?.let { firebaseAuthWithGoogle(it) }
            } catch (e: ApiException) {
                Toast.makeText(this, "Ошибка Google входа: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }

        setContent {
            MasterPlanTheme {
                MaterialTheme(
                    colorScheme = MaterialTheme.colorScheme.copy(
                        primaryContainer = Color(0xFFE5E7EB), 
                        surface = Color.White,              
                        onSurface = Color(0xFF1F2937)
                    )
                ) {
                    // Seeded from currentUser so an already signed-in user never sees SignInScreen
                    // on the first frame; the listener below keeps it current afterwards.
                    var user by remember { mutableStateOf(auth.currentUser) } 
                    var showCalculation by remember { mutableStateOf(false) }
                    // Lets a user with a valid subscription open SubscriptionScreen on purpose.
                    // Without it, that screen is reachable only when the subscription is not
                    // valid.
                    var isManagingSubscription by remember { mutableStateOf(false) }
                    
                    val viewModel: EstimatesViewModel = viewModel()
                    // Checked below with == true, so any value other than true routes to
                    // SubscriptionScreen.
                    val isSubscriptionValid by viewModel.isSubscriptionValid.collectAsState() 

                    // Единый источник правды для проверки пользователя
                    DisposableEffect(Unit) {
                        // Firebase calls this listener once with the current state when it is
                        // added, and again on every sign-in and sign-out. That first call runs
                        // checkOrRegisterUser for a user who is already signed in at launch.
                        val listener = FirebaseAuth.AuthStateListener { firebaseAuth ->
                            val currentUser = firebaseAuth.currentUser
                            user = currentUser
                            if (currentUser != null) {
                                viewModel.checkOrRegisterUser(currentUser)
                            } else {
                                // Cleared on sign-out so the next signed-in session starts at
                                // HomeScreen rather than at the table or the subscription view.
                                showCalculation = false 
                                isManagingSubscription = false
                            }
                        }
                        auth.addAuthStateListener(listener) 
                        // The Unit key registers the listener only once for this composition.
                        // Removing it here stops it from outliving the UI that it updates.
                        onDispose {
                            auth.removeAuthStateListener(listener)
                        }
                    }

                    when {
                        user != null -> {
                            // For example, valid true with no managing flag gives HomeScreen, or
                            // EstimateTableScreen when showCalculation is set. Valid false gives
                            // SubscriptionScreen with isExpired true. Valid true while managing
                            // gives SubscriptionScreen with isExpired false.
                            if (isSubscriptionValid == true && !isManagingSubscription) {
                                if (showCalculation) {
                                    // Sign-out here only clears the local flag and the sessions;
                                    // the listener then sets user to null, which switches to
                                    // SignInScreen.
                                    EstimateTableScreen(
                                        viewModel = viewModel,
                                        onNavigateBack = { showCalculation = false },
                                        onSignOut = {
                                            auth.signOut()
                                            val signInClient = GoogleSignIn.getClient(
                                                this@MainActivity, GoogleSignInOptions.DEFAULT_SIGN_IN
                                            )
                                            signInClient.signOut()
                                            showCalculation = false
                                        }
                                    )
                                } else {
                                    HomeScreen(
                                        viewModel = viewModel,
                                        onNavigateToEditScreen = { showCalculation = true },
                                        onNavigateToSavedEstimate = { estimate ->
                                            viewModel.loadSavedEstimate(estimate) {
                                                // The table opens only when loadSavedEstimate
                                                // invokes this callback, not when the estimate is
                                                // tapped.
                                                showCalculation = true
                                            }
                                        },
                                        onNavigateToSubscription = { isManagingSubscription = true },
                                        onSignOut = {
                                            auth.signOut()
                                            val signInClient = GoogleSignIn.getClient(
                                                this@MainActivity, GoogleSignInOptions.DEFAULT_SIGN_IN
                                            )
                                            signInClient.signOut()
                                        }
                                    )
                                }
                            } else {
                                SubscriptionScreen(
                                    viewModel = viewModel,
                                    isExpired = (isSubscriptionValid != true),
                                    onBack = { isManagingSubscription = false }, // Возврат из просмотра оплаты
                                    onLogout = {
                                        auth.signOut()
                                        val signInClient = GoogleSignIn.getClient(
                                            this@MainActivity, GoogleSignInOptions.DEFAULT_SIGN_IN
                                        )
                                        signInClient.signOut()
                                        isManagingSubscription = false
                                    }
                                )
                            }
                        }
                        else -> {
                            // requestIdToken is required because the launcher passes
                            // account.idToken to Firebase; without it the token would be null and
                            // sign-in would stop silently.
                            SignInScreen(
                                onGoogleSignIn = {
                                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestIdToken(getString(R.string.default_web_client_id))
                                        .requestEmail()
                                        .build()
                                    val googleSignInClient = GoogleSignIn.getClient(this@MainActivity, gso)
                                    googleSignInLauncher.launch(googleSignInClient.signInIntent)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null access token is passed; the Google ID token alone builds the credential.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // Binding the listener to the activity ties its callback to this activity's lifecycle.
        // Success needs no handling here because the auth state listener reacts to it.
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (!task.isSuccessful) {
                Toast.makeText(this, "Ошибка авторизации", Toast.LENGTH_SHORT).show()
            }
        }
        // Проверка юзера в БД происходит автоматически в AuthStateListener
    }
}
