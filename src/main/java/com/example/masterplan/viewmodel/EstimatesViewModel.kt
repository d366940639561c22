/*
 * Holds the state of a signed-in user's estimates and keeps it in sync with Firestore under
 * users/{uid}, plus the shared templates collection and Remote Config update flags. An auth-state
 * listener starts per-user snapshot listeners on sign-in and tears them down and clears state on
 * sign-out. The snapshot listeners are the only writers of the item, saved-estimate and template
 * lists. Mutating methods write to Firestore and let those listeners push the result back.
 * currentEditingEstimateId links the live working copy in current_estimate to the saved_estimates
 * document that the next save overwrites.
 */
package com.example.masterplan.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.masterplan.R
import com.example.masterplan.model.EstimateItem
import com.example.masterplan.model.EstimateTemplate
import com.example.masterplan.model.SavedEstimate
import com.example.masterplan.model.UserProfile
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class EstimatesViewModel(application: Application) : AndroidViewModel(application) {
    private val db = Firebase.firestore
    private val auth = Firebase.auth
    private val remoteConfig = Firebase.remoteConfig

    /**
     * Private app preferences hold only the subscription-widget dismissal flag, so a dismissal
     * survives process restarts.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("master_plan_prefs", Context.MODE_PRIVATE)
    private val PREF_WIDGET_DISMISSED = "is_subscription_widget_dismissed"

    /**
     * Each registration is kept so that a repeated sign-in can replace it and sign-out or
     * onCleared can remove it.
     */
    private var estimateListener: ListenerRegistration? = null
    private var nameListener: ListenerRegistration? = null
    private var savedListener: ListenerRegistration? = null
    private var templatesListener: ListenerRegistration? = null

    private val _items = MutableStateFlow<List<EstimateItem>>(emptyList())
    val items = _items.asStateFlow()

    /**
     * Holds the default name until the meta document arrives; the name listener only overwrites it
     * when that document exists.
     */
    private val _currentEstimateName = MutableStateFlow("Смета объекта")
    val currentEstimateName = _currentEstimateName.asStateFlow()

    private val _savedEstimates = MutableStateFlow<List<SavedEstimate>>(emptyList())
    val savedEstimates = _savedEstimates.asStateFlow()

    private val _templates = MutableStateFlow<List<EstimateTemplate>>(emptyList())
    val templates = _templates.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    /**
     * Id of the saved_estimates document that saveCurrentEstimate writes to. createNewEstimate,
     * createEstimateFromTemplate and loadSavedEstimate set it, and it is cleared on sign-out or
     * when that saved estimate is deleted. A null value makes the next save allocate a fresh id.
     */
    private var currentEditingEstimateId: String? = null

    private val _isUpdateAvailable = MutableStateFlow(false)
    val isUpdateAvailable = _isUpdateAvailable.asStateFlow()

    private val _updateUrl = MutableStateFlow("")
    val updateUrl = _updateUrl.asStateFlow()

    private val _userProfile = MutableStateFlow<UserProfile?>(null)
    val userProfile = _userProfile.asStateFlow()

    /**
     * Starts true so nothing is gated before checkOrRegisterUser has read the profile, and
     * sign-out resets it to true.
     */
    private val _isSubscriptionValid = MutableStateFlow(true)
    val isSubscriptionValid = _isSubscriptionValid.asStateFlow()

    /**
     * Seeded synchronously from preferences, so the first collected value already reflects an
     * earlier dismissal.
     */
    private val _isWidgetDismissed = MutableStateFlow(prefs.getBoolean(PREF_WIDGET_DISMISSED, false))
    val isWidgetDismissed = _isWidgetDismissed.asStateFlow()

    /**
     * Returns false when nobody is signed in or the account has no email. Otherwise it matches the
     * email exactly against two string resources. saveAsTemplate and deleteTemplate rely on this
     * check.
     */
    fun isAdmin(): Boolean {
        val email = auth.currentUser?.email ?: return false
        val adminEmails = listOf(
            getApplication<Application>().getString(R.string.admin_email),
            getApplication<Application>().getString(R.string.admin_email_2)
        )
        return email in adminEmails
    }

    private val authStateListener: FirebaseAuth.AuthStateListener

    init {
        // Firebase calls this once on registration and again on each sign-in or sign-out. Each
        // listen method removes its previous registration before adding a new one, so repeated
        // callbacks for the same user do not stack listeners.
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user != null) {
                listenToCurrentEstimate(user.uid)
                listenToEstimateName(user.uid)
                listenToSavedEstimates(user.uid)
                listenToTemplates()
                checkAppUpdate()
            } else {
                // Listeners are removed before the lists are emptied, so a late snapshot from the
                // old user cannot refill them.
                detachListeners()
                _items.value = emptyList()
                _savedEstimates.value = emptyList()
                _templates.value = emptyList()
                currentEditingEstimateId = null
                _userProfile.value = null
                _isSubscriptionValid.value = true
            }
        }
        auth.addAuthStateListener(authStateListener)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering the auth listener stops a later auth change from restarting Firestore
        // listeners on a cleared ViewModel.
        auth.removeAuthStateListener(authStateListener)
        detachListeners()
    }

    fun dismissSubscriptionWidget() {
        _isWidgetDismissed.value = true
        // The flow changes first so the UI hides the widget at once; apply() then persists the
        // flag in the background.
        prefs.edit().putBoolean(PREF_WIDGET_DISMISSED, true).apply()
    }

    /**
     * Reads users/{uid}/profile/info. If the document exists, it is mapped to UserProfile and
     * validity is taken from hasAccess, which is false if mapping yields null. Otherwise a trial
     * profile is written and validity set to true. On any failure the error is only logged, the
     * previous profile and validity stay, and isLoading is reset in finally.
     */
    fun checkOrRegisterUser(user: FirebaseUser) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val profileRef = db.collection("users").document(user.uid)
                    .collection("profile").document("info")

                val document = profileRef.get().await()
                if (document.exists()) {
                    val profile = document.toObject(UserProfile::class.java)
                    _userProfile.value = profile
                    _isSubscriptionValid.value = profile?.hasAccess ?: false
                } else {
                    // The trial ends exactly seven calendar days after registration, at the same
                    // time of day.
                    val trialEndDate = Calendar.getInstance().apply {
                        add(Calendar.DAY_OF_YEAR, 7)
                    }.time

                    // The constructor is called positionally, so these six arguments must stay in
                    // the order UserProfile declares its parameters.
                    val newProfile = UserProfile(
                        user.uid,
                        user.email ?: "",
                        Date(),
                        trialEndDate,
                        null,
                        true
                    )

                    // The local profile is set only after the write succeeds. If the write throws,
                    // the catch runs and the profile stays null.
                    profileRef.set(newProfile).await()
                    _userProfile.value = newProfile
                    _isSubscriptionValid.value = true
                }
            } catch (e: Exception) {
                Log.e("ViewModel", "Error checking subscription", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Returns without calling onSuccess when nobody is signed in, and also when any step throws.
     * Calendar.MONTH addition clamps the day. For example, one month added to the 31st of a month
     * lands on the last day of a 30-day month.
     */
    fun processSubscriptionPurchase(months: Int, onSuccess: () -> Unit) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentProfile = _userProfile.value
                // A missing profile or end date counts as now, so the new term starts immediately.
                val currentEnd = currentProfile?.subscriptionEndDate ?: Date()

                // An active subscription is extended from its end, an expired one from now
                val baseDate = if (currentEnd.after(Date())) currentEnd else Date()

                val calendar = Calendar.getInstance()
                calendar.time = baseDate
                calendar.add(Calendar.MONTH, months)
                val newEndDate = calendar.time

                val updates = mapOf(
                    "subscriptionEndDate" to newEndDate
                )

                // update() only changes subscriptionEndDate and fails if the profile document does
                // not exist. In that case onSuccess is skipped and the failure is logged.
                db.collection("users").document(uid)
                    .collection("profile").document("info")
                    .update(updates).await()

                // The local copy is patched to match the write without rereading the document; a
                // null profile stays null.
                _userProfile.value = currentProfile?.copy(
                    subscriptionEndDate = newEndDate
                )

                _isSubscriptionValid.value = true
                onSuccess()

            } catch (e: Exception) {
                Log.e("ViewModel", "Payment processing error", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Each call forces a real fetch because the minimum fetch interval is zero. The larger of the
     * two version keys is compared with 208, and only a strictly greater value raises the flag and
     * loads update_url. A failed fetch clears the flag. A missing key reads as 0 and does not
     * raise it.
     */
    private fun checkAppUpdate() {
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val remoteLatest = remoteConfig.getLong("latest_version_code").toInt()
                val remoteRequired = remoteConfig.getLong("required_version_code").toInt()
                val criticalCode = maxOf(remoteLatest, remoteRequired)

                if (criticalCode > 208) {
                    _updateUrl.value = remoteConfig.getString("update_url")
                    _isUpdateAvailable.value = true
                } else {
                    _isUpdateAvailable.value = false
                }
            } else {
                _isUpdateAvailable.value = false
            }
        }
    }

    /**
     * Runs the same fetch and comparison as checkAppUpdate and reports the outcome through
     * onResult, which Task listeners call on the main thread. Unlike checkAppUpdate, a failed
     * fetch reports false but leaves isUpdateAvailable and updateUrl unchanged.
     */
    fun forceCheckUpdate(onResult: (Boolean) -> Unit) {
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val remoteLatest = remoteConfig.getLong("latest_version_code").toInt()
                val remoteRequired = remoteConfig.getLong("required_version_code").toInt()
                val criticalCode = maxOf(remoteLatest, remoteRequired)

                if (criticalCode > 208) {
                    _updateUrl.value = remoteConfig.getString("update_url")
                    _isUpdateAvailable.value = true
                    onResult(true)
                } else {
                    _isUpdateAvailable.value = false
                    onResult(false)
                }
            } else {
                onResult(false)
            }
        }
    }

    private fun detachListeners() {
        estimateListener?.remove()
        nameListener?.remove()
        savedListener?.remove()
        templatesListener?.remove()
    }

    /**
     * Turns any stored field into a Double. For example, Long 3 becomes 3.0, the string "12.5"
     * becomes 12.5, and an unparsable string or a missing field becomes 0.0. The Long branch
     * returns the same result the Number branch would.
     */
    private fun getSafeDouble(snapshot: DocumentSnapshot, field: String): Double {
        return when (val value = snapshot.get(field)) {
            is Double -> value
            is Long -> value.toDouble()
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }

    /**
     * Items are ordered by createdAt ascending. That is why addItem stamps the current time and
     * the template and load paths stagger their timestamps. A listener error empties the list.
     */
    private fun listenToCurrentEstimate(userId: String) {
        estimateListener?.remove()
        estimateListener = db.collection("users").document(userId)
            .collection("current_estimate")
            .orderBy("createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    _items.value = emptyList()
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    try {
                        // Missing names and units get display defaults, and numeric fields pass
                        // through getSafeDouble, so a single malformed document does not drop the
                        // rest.
                        _items.value = snapshot.documents.map { doc ->
                            EstimateItem(
                                id = doc.id,
                                name = doc.getString("name") ?: "Без названия",
                                unit = doc.getString("unit") ?: "шт",
                                quantity = getSafeDouble(doc, "quantity"),
                                price = getSafeDouble(doc, "price")
                            )
                        }
                    } catch (e: Exception) {
                        _items.value = emptyList()
                    }
                } else {
                    _items.value = emptyList()
                }
            }
    }

    /**
     * An error or a missing document leaves the current name as it is instead of resetting it.
     */
    private fun listenToEstimateName(userId: String) {
        nameListener?.remove()
        nameListener = db.collection("users").document(userId)
            .collection("current_estimate_info").document("meta")
            .addSnapshotListener { snapshot, e ->
                if (e == null && snapshot != null && snapshot.exists()) {
                    _currentEstimateName.value = snapshot.getString("name") ?: "Смета объекта"
                }
            }
    }

    /**
     * Saved estimates arrive newest first by date. If parsing throws, the previous list is kept
     * and only the error is logged.
     */
    private fun listenToSavedEstimates(userId: String) {
        savedListener?.remove()
        savedListener = db.collection("users").document(userId)
            .collection("saved_estimates")
            .orderBy("date", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error == null && snapshot != null) {
                    try {
                        _savedEstimates.value = snapshot.documents.map { doc ->
                            val total = getSafeDouble(doc, "totalAmount")
                            // Items are read from an embedded array of maps, and entries that are
                            // not maps are dropped. Nested numbers are read only via Number, so a
                            // quantity stored as a string becomes 0.0 here, whereas getSafeDouble
                            // would parse it.
                            val items = try {
                                (doc.get("items") as? List<*> ?: emptyList<Any?>()).mapNotNull { entry ->
                                    (entry as? Map<*, *>)?.let { map ->
                                        EstimateItem(
                                            id = map["id"] as? String ?: "",
                                            name = map["name"] as? String ?: "",
                                            unit = map["unit"] as? String ?: "",
                                            quantity = (map["quantity"] as? Number)?.toDouble() ?: 0.0,
                                            price = (map["price"] as? Number)?.toDouble() ?: 0.0
                                        )
                                    }
                                }
                            } catch (e: Exception) { emptyList() }

                            // A missing date falls back to the moment of parsing.
                            SavedEstimate(
                                id = doc.id,
                                name = doc.getString("name") ?: "",
                                date = doc.getDate("date") ?: Date(),
                                totalAmount = total,
                                items = items
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("ViewModel", "Error parsing saved estimates", e)
                    }
                }
            }
    }

    /**
     * Templates live in one top-level collection shared by all users and are not ordered. A parse
     * failure clears the whole list.
     */
    private fun listenToTemplates() {
        templatesListener?.remove()
        templatesListener = db.collection("templates")
            .addSnapshotListener { snapshot, error ->
                if (error == null && snapshot != null) {
                    try {
                        _templates.value = snapshot.documents.map { doc ->
                            EstimateTemplate(
                                id = doc.id,
                                name = doc.getString("name") ?: "Шаблон",
                                category = doc.getString("category") ?: "",
                                items = (doc.get("items") as? List<*> ?: emptyList<Any?>()).mapNotNull { entry ->
                                    (entry as? Map<*, *>)?.let { map ->
                                        EstimateItem(
                                            id = map["id"] as? String ?: "",
                                            name = map["name"] as? String ?: "",
                                            unit = map["unit"] as? String ?: "",
                                            quantity = (map["quantity"] as? Number)?.toDouble() ?: 0.0,
                                            price = (map["price"] as? Number)?.toDouble() ?: 0.0
                                        )
                                    }
                                }
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("ViewModel", "Error parsing templates", e)
                        _templates.value = emptyList()
                    }
                }
            }
    }

    /**
     * item.id is ignored because Firestore assigns the document id. The new row reaches items
     * through the snapshot listener, not by a local update.
     */
    fun addItem(item: EstimateItem) {
        val user = auth.currentUser ?: return

        val newItemMap = hashMapOf(
            "name" to item.name,
            "unit" to item.unit,
            "quantity" to item.quantity,
            "price" to item.price,
            "createdAt" to Date()
        )

        viewModelScope.launch {
            db.collection("users").document(user.uid)
                .collection("current_estimate")
                .add(newItemMap)
        }
    }

    /**
     * Items without a Firestore id have no document to update, so they are skipped. The write is
     * not awaited and its failures are not observed.
     */
    fun updateItem(item: EstimateItem) {
        val user = auth.currentUser ?: return
        if (item.id.isEmpty()) return
        val data = mapOf("name" to item.name, "unit" to item.unit, "quantity" to item.quantity, "price" to item.price)

        viewModelScope.launch {
            db.collection("users").document(user.uid)
                .collection("current_estimate").document(item.id)
                .update(data)
        }
    }

    fun deleteItem(item: EstimateItem) {
        val user = auth.currentUser ?: return
        if (item.id.isEmpty()) return

        viewModelScope.launch {
            db.collection("users").document(user.uid)
                .collection("current_estimate").document(item.id)
                .delete()
        }
    }

    /**
     * The name is set locally first so the UI updates before the write. set() replaces the whole
     * meta document.
     */
    fun updateEstimateName(newName: String) {
        val uid = auth.currentUser?.uid ?: return
        _currentEstimateName.value = newName
        val data = hashMapOf("name" to newName)

        viewModelScope.launch {
            db.collection("users").document(uid)
                .collection("current_estimate_info").document("meta")
                .set(data)
        }
    }

    /**
     * Returns immediately while another operation holds isLoading, which prevents overlapping
     * saves. Items, name and total are captured from the in-memory flows at call time, so edits
     * made after the call are not included.
     */
    fun saveCurrentEstimate(onSuccess: () -> Unit) {
        if (_isLoading.value) return
        val uid = auth.currentUser?.uid ?: return
        val items = _items.value
        val name = _currentEstimateName.value
        val totalAmount = items.sumOf { it.total }

        val itemsData = items.map {
            hashMapOf(
                "id" to it.id,
                "name" to it.name,
                "unit" to it.unit,
                "quantity" to it.quantity,
                "price" to it.price
            )
        }

        // set() replaces the whole document, so saving again under the same id overwrites the
        // earlier version instead of adding a new entry.
        val estimateData = hashMapOf(
            "name" to name,
            "date" to Date(),
            "totalAmount" to totalAmount,
            "items" to itemsData
        )

        // An estimate started without createNewEstimate (EstimateScreen) gets its document on first save.
        val docId = currentEditingEstimateId
            ?: db.collection("users").document(uid).collection("saved_estimates").document().id.also { currentEditingEstimateId = it }

        viewModelScope.launch {
            _isLoading.value = true
            try {
                db.collection("users").document(uid)
                    .collection("saved_estimates").document(docId)
                    .set(estimateData)
                    .await()
                onSuccess()
            } catch (e: Exception) {
                Log.e("ViewModel", "Error saving estimate", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Deleting all current_estimate documents comes first; if that fails, nothing else changes.
     * Then the name is reset and a saved_estimates id is reserved with document(), which writes
     * nothing until saveCurrentEstimate runs. Last, one placeholder row is added so the editor
     * starts with an editable line.
     */
    fun createNewEstimate(onSuccess: () -> Unit) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentRef = db.collection("users").document(uid).collection("current_estimate")
                val snapshot = currentRef.get().await()

                val batch = db.batch()
                for (doc in snapshot.documents) batch.delete(doc.reference)
                batch.commit().await()

                // updateEstimateName launches its own coroutine, so the name write is not awaited
                // here, though the local name changes at once.
                updateEstimateName("Новая смета")

                val newDocRef = db.collection("users").document(uid)
                    .collection("saved_estimates").document()
                currentEditingEstimateId = newDocRef.id

                val placeholderItem = hashMapOf(
                    "name" to "Новая позиция",
                    "unit" to "шт",
                    "quantity" to 0.0,
                    "price" to 0.0,
                    "createdAt" to Date()
                )

                currentRef.add(placeholderItem).await()
                onSuccess()
            } catch (e: Exception) {
                Log.e("ViewModel", "Error creating estimate", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Follows the same clear, rename and reserve-id sequence as createNewEstimate, then copies the
     * template's items in one batch. Item ids are not copied, because each row gets a new
     * document. An empty template leaves the working copy empty.
     */
    fun createEstimateFromTemplate(template: EstimateTemplate, onSuccess: () -> Unit) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentRef = db.collection("users").document(uid).collection("current_estimate")
                val snapshot = currentRef.get().await()

                val deleteBatch = db.batch()
                for (doc in snapshot.documents) deleteBatch.delete(doc.reference)
                deleteBatch.commit().await()

                updateEstimateName(template.name)

                val newDocRef = db.collection("users").document(uid).collection("saved_estimates").document()
                currentEditingEstimateId = newDocRef.id

                if (template.items.isNotEmpty()) {
                    val insertBatch = db.batch()
                    template.items.forEachIndexed { index, it ->
                        // Staggered timestamps keep the items in their original order
                        val data = hashMapOf(
                            "name" to it.name,
                            "unit" to it.unit,
                            "quantity" to it.quantity,
                            "price" to it.price,
                            "createdAt" to Date(System.currentTimeMillis() + (index * 10))
                        )
                        insertBatch.set(currentRef.document(), data)
                    }
                    insertBatch.commit().await()
                }
                onSuccess()
            } catch (e: Exception) {
                Log.e("ViewModel", "Error creating from template", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Replaces the working copy with a saved estimate's items. Reusing estimate.id means the next
     * saveCurrentEstimate overwrites that saved estimate instead of creating a new one.
     */
    fun loadSavedEstimate(estimate: SavedEstimate, onSuccess: () -> Unit) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val currentRef = db.collection("users").document(uid).collection("current_estimate")
                val snapshot = currentRef.get().await()

                val deleteBatch = db.batch()
                for (doc in snapshot.documents) deleteBatch.delete(doc.reference)
                deleteBatch.commit().await()

                updateEstimateName(estimate.name)
                currentEditingEstimateId = estimate.id

                if (estimate.items.isNotEmpty()) {
                    val insertBatch = db.batch()
                    estimate.items.forEachIndexed { index, it ->
                        // Staggered timestamps keep the items in their original order
                        val data = hashMapOf(
                            "name" to it.name,
                            "unit" to it.unit,
                            "quantity" to it.quantity,
                            "price" to it.price,
                            "createdAt" to Date(System.currentTimeMillis() + (index * 10))
                        )
                        insertBatch.set(currentRef.document(), data)
                    }
                    insertBatch.commit().await()
                }
                onSuccess()
            } catch (e: Exception) {
                Log.e("ViewModel", "Error loading estimate", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * The delete is not awaited. Clearing a matching editing id makes the next save allocate a new
     * document instead of recreating the deleted one.
     */
    fun deleteSavedEstimate(estimate: SavedEstimate) {
        val uid = auth.currentUser?.uid ?: return
        if (estimate.id.isEmpty()) return
        viewModelScope.launch {
            db.collection("users").document(uid).collection("saved_estimates").document(estimate.id).delete()
            if (currentEditingEstimateId == estimate.id) currentEditingEstimateId = null
        }
    }

    /**
     * Copies a saved estimate's items, ids included, into a new auto-id document in the shared
     * templates collection. It returns without touching isLoading when the user is not an admin.
     */
    fun saveAsTemplate(estimate: SavedEstimate, name: String, category: String, onSuccess: () -> Unit) {
        if (!isAdmin()) return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val itemsData = estimate.items.map {
                    hashMapOf("id" to it.id, "name" to it.name, "unit" to it.unit, "quantity" to it.quantity, "price" to it.price)
                }
                val templateData = hashMapOf("name" to name, "category" to category, "items" to itemsData)
                db.collection("templates").add(templateData).await()
                onSuccess()
            } catch (e: Exception) {
                Log.e("ViewModel", "Error saving template", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Only admins pass the check; the delete is not awaited, and the templates listener removes
     * the entry once Firestore confirms.
     */
    fun deleteTemplate(template: EstimateTemplate) {
        if (!isAdmin()) return
        viewModelScope.launch { db.collection("templates").document(template.id).delete() }
    }
}
