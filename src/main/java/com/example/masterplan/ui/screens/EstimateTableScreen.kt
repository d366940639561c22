/*
 * Shows the current estimate as an editable table, with a grand total at the bottom, top-bar
 * actions, and a set of edit dialogs. Data comes from the EstimatesViewModel items,
 * currentEstimateName and isLoading flows, collected as Compose State. The table content gets the
 * remembered dialog holders and opens a dialog by writing a row into one of them. Each dialog
 * shows only while its holder is non-null, calls updateItem or deleteItem on confirm, and clears
 * the holder again. Saving runs through saveCurrentEstimate, whose completion lambda shows a toast
 * and navigates back.
 */
package com.example.masterplan.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import com.example.masterplan.model.EstimateItem
import com.example.masterplan.ui.components.DeleteConfirmationDialog
import com.example.masterplan.ui.components.EditEstimateNameDialog
import com.example.masterplan.ui.components.EditNameDialog
import com.example.masterplan.ui.components.EditPriceDialog
import com.example.masterplan.ui.components.EditQuantityDialog
import com.example.masterplan.ui.components.SelectUnitDialog
import com.example.masterplan.ui.components.TableHeader
import com.example.masterplan.ui.components.TotalBottomBar
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.viewmodel.EstimatesViewModel

/**
 * The dialog blocks sit after the Scaffold and are driven only by remembered state, so opening or
 * closing one is just a state write that triggers recomposition.
 */
@Composable
fun EstimateTableScreen(
    viewModel: EstimatesViewModel,
    onNavigateBack: () -> Unit,
    onSignOut: () -> Unit
) {
    // Set to true only by the title tap in EstimateTableTopBar, and back to false by the rename
    // dialog on dismiss or save.
    val showEstimateNameDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val density = LocalDensity.current // Получаем плотность экрана
    // Состояния
    val items = viewModel.items.collectAsState()
    // collectAsState subscribes to the ViewModel flow, and every new emission recomposes the
    // screen, keeping the title and rename dialog in step with the stored name.
    val estimateName = viewModel.currentEstimateName.collectAsState()
    // This one State value gates three things: the spinner, the hiding of the table, and the
    // enabled flag of the save button.
    val isLoading = viewModel.isLoading.collectAsState()

    // Состояния для диалогов (может быть null)
    val itemToEditName = remember { mutableStateOf<EstimateItem?>(null) }
    // Like itemToEditName, each holder keeps the row a dialog is editing. The dialogs below reset
    // their holder to null on both dismiss and confirm, so a stale row never reopens a dialog.
    val itemToEditQty = remember { mutableStateOf<EstimateItem?>(null) }
    val itemToEditPrice = remember { mutableStateOf<EstimateItem?>(null) }
    val itemToEditUnit = remember { mutableStateOf<EstimateItem?>(null) }
    val itemToDelete = remember { mutableStateOf<EstimateItem?>(null) }

    // Считаем общую сумму
    val grandTotal = items.value.sumOf { it.total }

    // grandTotal is recomputed on every recomposition by summing each row's total from
    // items.value. For example, rows with totals 150.0 and 250.5 give 400.5, which TotalBottomBar
    // receives.
    Scaffold(
        topBar = { EstimateTableTopBar(
                showEstimateNameDialog = showEstimateNameDialog,
                estimateName = estimateName,
                model = viewModel,
                context = context,
                onNavigateBack = onNavigateBack,
                isLoading = isLoading
            )},
        bottomBar = { TotalBottomBar(grandTotal) }
    ) { innerPadding ->
        // Основная колонка контента
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // While loading, the spinner replaces both the header and the table, so no row can be
            // tapped to open an edit dialog until loading ends.
            if (isLoading.value) {
                // Спиннер загрузки
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // Заголовок таблицы
                TableHeader()

                // Область с таблицей
                BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    // Содержимое таблицы; все состояния прокидываются внутрь
                    EstimateTableBoxContent(
                        density = density,
                        items = items,
                        itemToEditName = itemToEditName,
                        itemToEditUnit = itemToEditUnit,
                        itemToEditQty = itemToEditQty,
                        itemToEditPrice = itemToEditPrice,
                        itemToDelete = itemToDelete
                    )(this)
                }
            }
        }
    }


    // --- ВСПЛЫВАЮЩИЕ ОКНА (ДИАЛОГИ) ---

    // 1. Диалог редактирования названия сметы
    if (showEstimateNameDialog.value) {
        // Save passes the new name to the ViewModel before clearing the flag. Dismiss only clears
        // the flag, so the name is left as it was.
        EditEstimateNameDialog(
            initialName = estimateName.value, // Передаем текущее имя
            onDismiss = { showEstimateNameDialog.value = false }, // Закрыть
            onSave = { newName ->
                viewModel.updateEstimateName(newName) // Сохранить в ViewModel
                showEstimateNameDialog.value = false // Закрыть
            }
        )
    }

    // 2. Диалог редактирования наименования позиции
    itemToEditName.value?.let { item ->
        EditNameDialog(
            item = item,
            onDismiss = { itemToEditName.value = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditName.value = null
            }
        )
    }

    // 3. Диалог редактирования количества
    itemToEditQty.value?.let { item ->
        EditQuantityDialog(
            item = item,
            onDismiss = { itemToEditQty.value = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditQty.value = null
            }
        )
    }

    // 4. Диалог редактирования цены
    itemToEditPrice.value?.let { item ->
        EditPriceDialog(
            item = item,
            onDismiss = { itemToEditPrice.value = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditPrice.value = null
            }
        )
    }

    // 5. Диалог выбора единицы
    itemToEditUnit.value?.let { item ->
        SelectUnitDialog(
            item = item,
            onDismiss = { itemToEditUnit.value = null },
            onConfirm = {
                viewModel.updateItem(it)
                itemToEditUnit.value = null
            }
        )
    }

    // 6. Диалог удаления
    itemToDelete.value?.let { item ->
        DeleteConfirmationDialog(
            onDismiss = { itemToDelete.value = null },
            onConfirm = {
                viewModel.deleteItem(item)
                itemToDelete.value = null
            }
        )
    }
}

/**
 * Back, the estimate name (a tap opens the rename dialog), add a row, and save, which returns through
 * onNavigateBack once saved. Save is not offered while the ViewModel is loading.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EstimateTableTopBar(
    showEstimateNameDialog: MutableState<Boolean>,
    estimateName: State<String>,
    model: EstimatesViewModel,
    context: Context,
    onNavigateBack: () -> Unit,
    isLoading: State<Boolean>
) {
    // The title is limited to one line. Tapping it raises the screen-owned showEstimateNameDialog
    // flag rather than opening a dialog here. The add action stays enabled while loading; only
    // save is gated.
    TopAppBar(
        title = {
            Text(
                estimateName.value,
                modifier = Modifier.clickable { showEstimateNameDialog.value = true },
                maxLines = 1
            )
        },
        navigationIcon = {
            IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Назад") }
        },
        actions = {
            IconButton(onClick = { addNewItem(model) }) { Icon(Icons.Default.Add, contentDescription = "Добавить позицию") }
            IconButton(onClick = { handleSave(model, context, onNavigateBack) }, enabled = !isLoading.value) {
                Icon(Icons.Default.Save, contentDescription = "Сохранить", tint = primaryBlue)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White, titleContentColor = textPrimary)
    )
}

/**
 * Appends a placeholder row named "Новая позиция" with unit "шт" and zero quantity and price. The
 * user then fills it in through the name, unit, quantity and price dialogs.
 */
private fun addNewItem(model: EstimatesViewModel) {
    val newItem = EstimateItem(
        name = "Новая позиция",
        unit = "шт",
        quantity = 0.0,
        price = 0.0
    )
    // Добавляем через ViewModel
    model.addItem(newItem)
}

/**
 * Delegates the save to the ViewModel. The toast and the onSaved navigation run only when the
 * ViewModel invokes the completion lambda, so the screen stays open until then.
 */
private fun handleSave(model: EstimatesViewModel, context: Context, onSaved: () -> Unit) {
    model.saveCurrentEstimate {
        // Uses the Context captured from LocalContext when the top bar was composed, since this
        // helper is not composable and cannot read it itself.
        Toast.makeText(context, "Смета сохранена", Toast.LENGTH_SHORT).show()
        // onSaved is the screen's onNavigateBack, so a completed save leaves the screen right
        // after the toast is queued.
        onSaved()
    }
}
