/*
 * Shows an estimate editor that switches between a start screen of saved estimates and a list of
 * the current estimate's items, using a local isEstimateVisible flag and state collected from
 * EstimatesViewModel. The top bar actions add items, save, sign out, rename the estimate and check
 * for updates. Saving hides the editor only from the success callback that saveCurrentEstimate
 * invokes. Each row click stores its item in one of the nullable state fields, and a non-null
 * field shows the matching dialog after the Scaffold. Confirming a dialog sends the change to the
 * view model, then clears the field to close the dialog.
 */
package com.example.masterplan.ui.screens.estimate

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.masterplan.model.EstimateItem
import com.example.masterplan.ui.components.DeleteConfirmationDialog
import com.example.masterplan.ui.components.EditEstimateNameDialog
import com.example.masterplan.ui.components.EditNameDialog
import com.example.masterplan.ui.components.EditPriceDialog
import com.example.masterplan.ui.components.EditQuantityDialog
import com.example.masterplan.ui.components.SelectUnitDialog
import com.example.masterplan.ui.components.TotalBottomBar
import com.example.masterplan.update.UpdateRequiredActivity
import com.example.masterplan.viewmodel.EstimatesViewModel
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

/**
 * Экран редактора смет.
 * Содержит:
 * - Список позиций сметы
 * - Стартовый экран для новой сметы
 * - Верхнюю панель с кнопками действий
 * - Диалоги редактирования
 */
@Composable
fun EstimateScreen(
    onSignOut: () -> Unit,
    viewModel: EstimatesViewModel = viewModel(
        key = Firebase.auth.currentUser?.uid
    )
) {
    // Состояние экрана
    var isEstimateVisible by remember { mutableStateOf(false) }
    // Set by the top bar's onEditName callback and reset when the name dialog is dismissed or
    // saved.
    var showEditNameHeaderDialog by remember { mutableStateOf(false) }
    // Each nullable item field also controls a dialog's visibility: non-null shows the dialog for
    // that item, and both dismiss and confirm set it back to null.
    var itemToEditName by remember { mutableStateOf<EstimateItem?>(null) }
    // Set by the quantity click on a row; the quantity dialog returns the changed item through
    // viewModel.updateItem.
    var itemToEditQuantity by remember { mutableStateOf<EstimateItem?>(null) }
    // Set by the price click on a row and cleared by the price dialog's callbacks.
    var itemToEditPrice by remember { mutableStateOf<EstimateItem?>(null) }
    // Set by the unit click on a row and cleared by the unit selection dialog's callbacks.
    var itemToEditUnit by remember { mutableStateOf<EstimateItem?>(null) }
    // The item is captured here, and deleteItem runs only when the confirmation dialog's onConfirm
    // fires, so a dismiss leaves the list unchanged.
    var itemToDelete by remember { mutableStateOf<EstimateItem?>(null) }

    // Контекст для показа сообщений
    val context = LocalContext.current

    // Собираем данные из ViewModel
    val items by viewModel.items.collectAsState()
    // Only the start screen reads this, passing it to EmptyStateContent.
    val savedEstimates by viewModel.savedEstimates.collectAsState()
    // Supplies both the top bar title and the initial text of the estimate name dialog.
    val currentEstimateName by viewModel.currentEstimateName.collectAsState()
    // Only read while the editor is visible, where the spinner replaces the item list.
    val isLoading by viewModel.isLoading.collectAsState()

    // Вычисляем общую сумму всех позиций
    val grandTotal = items.sumOf { it.total }

    // Основная структура экрана
    Scaffold(
        topBar = {
            // Верхняя панель
            EstimateTopBar(
                isEstimateVisible = isEstimateVisible,
                currentEstimateName = currentEstimateName,
                hasItems = items.isNotEmpty(),
                onEditName = { showEditNameHeaderDialog = true },
                onUpdateApp = {
                    val remoteConfig = Firebase.remoteConfig

                    remoteConfig.setConfigSettingsAsync(
                        remoteConfigSettings {
                            // An interval of zero makes each fetch go to the server instead of
                            // returning values cached from an earlier fetch.
                            minimumFetchIntervalInSeconds = 0
                        }
                    )

                    remoteConfig.fetchAndActivate()
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // getLong returns 0 when the key has no value, so a missing key
                                // takes the "latest version" branch below.
                                val remoteVersionCode =
                                    remoteConfig.getLong("required_version_code").toInt()
                                // Passed unchanged to UpdateRequiredActivity as the "download_url"
                                // extra.
                                val downloadUrl =
                                    remoteConfig.getString("update_url")

                                // Сравнение с кодом установленной версии
                                if (remoteVersionCode > 2) {
                                    // Example: a fetched value of 3 passes the check and opens the
                                    // update screen, while 2 or 0 shows the "latest version" toast
                                    // instead.
                                    val intent = Intent(
                                        context,
                                        UpdateRequiredActivity::class.java
                                    ).apply {
                                        // The extra key must match the one read on the receiving
                                        // side.
                                        putExtra("download_url", downloadUrl)
                                    }
                                    // Launched with the composable's LocalContext, captured when
                                    // the screen was composed.
                                    context.startActivity(intent)
                                } else {
                                    // Reached when the fetched value is 2 or lower.
                                    Toast.makeText(
                                        context,
                                        "У вас установлена последняя версия",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } else {
                                // Reached when fetchAndActivate does not succeed. No update screen
                                // opens, and the user only sees this toast.
                                Toast.makeText(
                                    context,
                                    "Не удалось проверить обновления",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                },
                onSignOut = onSignOut,
                onSaveEstimate = {
                    viewModel.saveCurrentEstimate(onSuccess = {
                        isEstimateVisible = false
                        Toast.makeText(context, "Смета сохранена", Toast.LENGTH_SHORT).show()
                    })
                },
                onAddItem = {
                    viewModel.addItem(
                        EstimateItem(
                            name = "Новая позиция",
                            unit = "шт",
                            quantity = 0.0,
                            price = 0.0
                        )
                    )
                    if (!isEstimateVisible) isEstimateVisible = true
                }
            )
        },
        bottomBar = {
            // Нижняя панель с итоговой суммой
            if (isEstimateVisible) {
                // Shown only in editor mode. grandTotal is summed from the item totals on each
                // recomposition, so edits update it right away.
                TotalBottomBar(total = grandTotal)
            }
        }
    ) { innerPadding ->
        // Основное содержимое
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
        ) {
            // isEstimateVisible is kept with plain remember, so it starts as false whenever this
            // composable re-enters composition. The start screen then appears even if the view
            // model still holds items.
            if (isEstimateVisible) {
                // The loading check applies only inside the editor, so the start screen never
                // shows the spinner.
                if (isLoading) {
                    // Спиннер при загрузке
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Fills the Column and stays centered while the list is hidden.
                        CircularProgressIndicator()
                    }
                } else {
                    // Список позиций сметы
                    EstimateListContent(
                        items = items,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        onNameClick = { itemToEditName = it },
                        onUnitClick = { itemToEditUnit = it },
                        onQuantityClick = { itemToEditQuantity = it },
                        onPriceClick = { itemToEditPrice = it },
                        onDeleteClick = { itemToDelete = it }
                    )
                }
            } else {
                // Стартовый экран
                EmptyStateContent(
                    savedEstimates = savedEstimates,
                    onStartNewEstimate = {
                        isEstimateVisible = true
                        if (items.isEmpty()) {
                            // A placeholder item is added only when the list is empty. If 3
                            // unsaved items remain, starting a new estimate shows those 3 and adds
                            // nothing. The top bar's onAddItem, by contrast, always appends a new
                            // item.
                            viewModel.addItem(
                                EstimateItem(
                                    name = "Новая позиция",
                                    unit = "шт",
                                    quantity = 0.0,
                                    price = 0.0
                                )
                            )
                        }
                    }
                )
            }
        }
    }

    // Диалоги редактирования

    // Диалог редактирования названия сметы
    if (showEditNameHeaderDialog) {
        // The dialog is seeded with the current name. onSave updates the view model before
        // closing, and dismissing discards the edit.
        EditEstimateNameDialog(
            initialName = currentEstimateName,
            onDismiss = { showEditNameHeaderDialog = false },
            onSave = { newName ->
                viewModel.updateEstimateName(newName)
                showEditNameHeaderDialog = false
            }
        )
    }

    // Диалог редактирования названия позиции
    itemToEditName?.let { item ->
        EditNameDialog(
            item = item,
            onDismiss = { itemToEditName = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditName = null
            }
        )
    }

    // Диалог редактирования количества
    itemToEditQuantity?.let { item ->
        EditQuantityDialog(
            item = item,
            onDismiss = { itemToEditQuantity = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditQuantity = null
            }
        )
    }

    // Диалог редактирования цены
    itemToEditPrice?.let { item ->
        EditPriceDialog(
            item = item,
            onDismiss = { itemToEditPrice = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditPrice = null
            }
        )
    }

    // Диалог выбора единицы измерения
    itemToEditUnit?.let { item ->
        SelectUnitDialog(
            item = item,
            onDismiss = { itemToEditUnit = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditUnit = null
            }
        )
    }

    // Диалог подтверждения удаления
    itemToDelete?.let { item ->
        DeleteConfirmationDialog(
            onDismiss = { itemToDelete = null },
            onConfirm = {
                viewModel.deleteItem(item)
                itemToDelete = null
            }
        )
    }
}
