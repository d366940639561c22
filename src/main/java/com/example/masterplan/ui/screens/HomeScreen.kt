/*
 * Renders the home screen. It collects saved estimates, templates, update status and the user
 * profile from the view model, and shows either a list of saved estimates or an empty placeholder,
 * plus an optional update button. The create button opens a template dialog. A selected estimate
 * opens an options sheet whose actions clear the selection and then navigate, share, ask to
 * confirm deletion or open the save-template dialog. These overlays are driven by remembered state
 * holders in this composable, and each one closes by resetting its own holder. Sharing builds a
 * PDF or PNG file, exposes it through a FileProvider content URI and opens the system chooser.
 */
package com.example.masterplan.ui.screens

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.example.masterplan.model.SavedEstimate
import com.example.masterplan.ui.components.DeleteConfirmationDialog
import com.example.masterplan.ui.components.EstimateOptionsSheet
import com.example.masterplan.ui.components.SaveTemplateDialog
import com.example.masterplan.ui.components.SubscriptionStatusWidget
import com.example.masterplan.ui.components.TemplateSelectionDialog
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.primaryBlue
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.ui.theme.textSecondary
import com.example.masterplan.update.UpdateRequiredActivity
import com.example.masterplan.utils.ImageGenerator
import com.example.masterplan.utils.PdfGenerator
import com.example.masterplan.viewmodel.EstimatesViewModel

// Главный экран.
@Composable
fun HomeScreen(
    viewModel: EstimatesViewModel,
    onNavigateToEditScreen: () -> Unit,
    onNavigateToSavedEstimate: (SavedEstimate) -> Unit,
    onNavigateToSubscription: () -> Unit,
    onSignOut: () -> Unit
) {
    // Each collectAsState subscribes to a view-model flow, so every new emission recomposes the
    // screen with the latest list, flag, URL or profile.
    val savedEstimates by viewModel.savedEstimates.collectAsState()
    val templates by viewModel.templates.collectAsState()
    val isUpdateAvailable by viewModel.isUpdateAvailable.collectAsState()
    val updateUrl by viewModel.updateUrl.collectAsState()
    val userProfile by viewModel.userProfile.collectAsState()

    // These holders use remember rather than rememberSaveable, so open dialogs and the dismissed
    // widget reset when the composition is recreated, for example on a configuration change.
    val showMenu = remember { mutableStateOf(false) }
    val showTemplateDialog = remember { mutableStateOf(false) }
    val showSaveTemplateDialog = remember { mutableStateOf(false) }
    // Starts true. Once the widget's dismiss callback sets it to false, the widget stays hidden
    // for as long as this state is remembered.
    val isSubscriptionWidgetVisible = remember { mutableStateOf(true) }
    // A non-null value here makes the options sheet appear. estimateToDelete drives the delete
    // confirmation in the same way, and estimateToTemplate works together with
    // showSaveTemplateDialog.
    val selectedEstimate = remember { mutableStateOf<SavedEstimate?>(null) }
    val estimateToDelete = remember { mutableStateOf<SavedEstimate?>(null) }
    val estimateToTemplate = remember { mutableStateOf<SavedEstimate?>(null) }

    // Used for toasts, for starting the update activity and by both share helpers.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            Surface(color = Color.White, tonalElevation = 1.dp, shadowElevation = 2.dp) {
                // The result of HomeScreenTopBar is invoked at once with the trailing parentheses.
                // rememberUpdatedState passes the current update flag as a State that refreshes on
                // each recomposition.
                HomeScreenTopBar(
                    showMenu = showMenu,
                    onNavigateToSubscription = onNavigateToSubscription,
                    onSignOut = onSignOut,
                    updateAvailable = rememberUpdatedState(isUpdateAvailable)
                )()
            }
        }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).background(Color.White)) {
            // Both conditions must hold: the widget has not been dismissed and a profile is
            // loaded. While userProfile is null nothing is drawn here.
            if (isSubscriptionWidgetVisible.value) {
                userProfile?.let { profile ->
                    SubscriptionStatusWidget(
                        profile = profile,
                        onNavigateToSubscription = onNavigateToSubscription,
                        onDismiss = { isSubscriptionWidgetVisible.value = false }
                    )
                }
            }

            Box(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Creating an estimate always goes through the template dialog first, where the
                // user chooses an empty estimate or a template.
                Button(
                    onClick = { showTemplateDialog.value = true },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp, pressedElevation = 2.dp)
                ) {
                    CreateEstimateButtonLabel()
                }
            }

            HorizontalDivider(modifier = Modifier.padding(bottom = 8.dp), color = dividerGray)
            Text(
                text = "Сохранённые сметы",
                modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 8.dp),
                style = MaterialTheme.typography.titleMedium,
                color = textSecondary
            )

            // Both the placeholder and the list use weight(1f) to take the remaining height, which
            // keeps the update button pinned at the bottom of the column.
            if (savedEstimates.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(modifier = Modifier.size(120.dp).border(width = 2.dp, color = dividerGray, shape = RoundedCornerShape(20.dp)).padding(24.dp), contentAlignment = Alignment.Center) {
                            Icon(Icons.Filled.Add, null, modifier = Modifier.size(48.dp), tint = textSecondary.copy(alpha = 0.5f))
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                        Text("Создайте свой первый Soft Mastera", color = textPrimary, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Начните создавать сметы прямо сейчас", color = textSecondary, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // There is one item per saved estimate, with the key derived from each
                    // estimate's id. Each row receives the list and the selection holder, and
                    // setting that holder is what opens the options sheet below.
                    items(
                        count = savedEstimates.size,
                        key = EstimateItemsKey({ it.id }, savedEstimates),
                        contentType = EstimateItemsContentType(EstimateItemsDefaultContentType(), savedEstimates)
                    ) { index ->
                        EstimateItemContent(savedEstimates, selectedEstimate)(this, index)
                    }
                }
            }

            // The update button exists only while the view model reports an available update.
            if (isUpdateAvailable) {
                Box(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
                    val animatedButtonContainerColor by animateColorAsState(targetValue = primaryBlue, label = "Update Button Container")
                    Button(
                        onClick = {
                            if (updateUrl.isNotEmpty()) {
                                // This runs only when updateUrl is non-empty, so an empty URL
                                // makes the click do nothing. The URL goes to the update activity
                                // under the "download_url" extra. A failure to start it is logged
                                // and shown as a toast instead of propagating.
                                try {
                                    val intent = Intent(context, UpdateRequiredActivity::class.java)
                                    intent.putExtra("download_url", updateUrl)
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    Log.e("UpdateCheck", "Error starting update activity", e)
                                    Toast.makeText(context, "Ошибка запуска обновления", Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = animatedButtonContainerColor, contentColor = Color.White)
                    ) {
                        UpdateButtonLabel()
                    }
                }
            }
        }

        // Both create paths close the dialog first. Navigation to the edit screen happens inside
        // the callback handed to the view model, not right after the click. Deleting a template
        // leaves the dialog open so the list can be edited further.
        if (showTemplateDialog.value) {
            TemplateSelectionDialog(
                isAdmin = viewModel.isAdmin(),
                templates = templates,
                onDismiss = { showTemplateDialog.value = false },
                onCreateEmpty = {
                    showTemplateDialog.value = false
                    viewModel.createNewEstimate {
                        onNavigateToEditScreen()
                    }
                },
                onCreateFromTemplate = { template ->
                    showTemplateDialog.value = false
                    viewModel.createEstimateFromTemplate(template) {
                        onNavigateToEditScreen()
                    }
                },
                onDeleteTemplate = { template ->
                    viewModel.deleteTemplate(template)
                }
            )
        }

        // The non-null check here is what makes the !! reads below safe. Inside onConfirm the
        // estimate is read at click time, before both holders are reset, and the toast is shown
        // from the view model's completion callback.
        if (showSaveTemplateDialog.value && estimateToTemplate.value != null) {
            SaveTemplateDialog(
                estimateName = estimateToTemplate.value!!.name,
                onDismiss = {
                    showSaveTemplateDialog.value = false
                    estimateToTemplate.value = null
                },
                onConfirm = { templateName, category ->
                    viewModel.saveAsTemplate(estimateToTemplate.value!!, templateName, category) {
                        Toast.makeText(context, "Шаблон сохранен в $category", Toast.LENGTH_SHORT).show()
                    }
                    showSaveTemplateDialog.value = false
                    estimateToTemplate.value = null
                }
            )
        }

        // The estimate is copied into a local val so every action can clear selectedEstimate first
        // and still use the estimate afterwards. Each action closes the sheet this way. Delete and
        // add-to-template then hand the estimate to another holder, so the next composition shows
        // the matching dialog.
        if (selectedEstimate.value != null) {
            val estimate = selectedEstimate.value!!
            EstimateOptionsSheet(
                estimate = estimate,
                isAdmin = viewModel.isAdmin(),
                onEdit = {
                    selectedEstimate.value = null
                    onNavigateToSavedEstimate(estimate)
                },
                onShareAsImage = {
                    selectedEstimate.value = null
                    shareEstimateImage(context, estimate)
                },
                onShareAsPdf = {
                    selectedEstimate.value = null
                    shareEstimatePdf(context, estimate)
                },
                onDelete = {
                    selectedEstimate.value = null
                    estimateToDelete.value = estimate
                },
                onAddToTemplate = {
                    selectedEstimate.value = null
                    estimateToTemplate.value = estimate
                    showSaveTemplateDialog.value = true
                },
                onDismiss = { selectedEstimate.value = null }
            )
        }

        // Confirming calls the view model's delete, clears the holder so the dialog closes, and
        // shows the toast straight after the call. Dismissing only clears the holder.
        if (estimateToDelete.value != null) {
            val estimate = estimateToDelete.value!!
            DeleteConfirmationDialog(
                title = "Удаление сметы",
                message = "Вы действительно хотите удалить смету \"${estimate.name}\"?",
                onConfirm = {
                    viewModel.deleteSavedEstimate(estimate)
                    estimateToDelete.value = null
                    Toast.makeText(context, "Смета удалена", Toast.LENGTH_SHORT).show()
                },
                onDismiss = {
                    estimateToDelete.value = null
                }
            )
        }
    }
}

/**
 * Generates the PDF file and turns it into a content URI under the authority
 * "<packageName>.provider". FileProvider.getUriForFile throws if no provider with that authority
 * is configured or if the file lies outside its configured paths. The read-permission flag lets
 * the receiving app open the URI. Any exception from generating the file or starting the chooser
 * is logged and shown as a long toast with its message.
 */
private fun shareEstimatePdf(context: Context, estimate: SavedEstimate) {
    try {
        val pdfGenerator = PdfGenerator(context)
        val file = pdfGenerator.generatePdf(estimate)
        val authority = "${context.packageName}.provider"
        val contentUri = FileProvider.getUriForFile(context, authority, file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, contentUri)
            putExtra(Intent.EXTRA_SUBJECT, "Смета: ${estimate.name}")
            putExtra(Intent.EXTRA_TEXT, "Смета (PDF) во вложении.")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Отправить смету (PDF)"))
    } catch (e: Exception) {
        Log.e("PdfError", "Ошибка создания/отправки PDF", e)
        Toast.makeText(context, "Ошибка создания PDF: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

/**
 * Follows the same steps as the PDF helper but with the image generator and the "image/png" type.
 * A failure while generating the image or resolving the FileProvider URI is caught, logged under
 * its own tag and reported to the user with the exception message.
 */
private fun shareEstimateImage(context: Context, estimate: SavedEstimate) {
    try {
        val imageGenerator = ImageGenerator(context)
        val file = imageGenerator.generateImage(estimate)
        val authority = "${context.packageName}.provider"
        val contentUri = FileProvider.getUriForFile(context, authority, file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, contentUri)
            putExtra(Intent.EXTRA_SUBJECT, "Смета: ${estimate.name}")
            putExtra(Intent.EXTRA_TEXT, "Смета (Фото) во вложении.")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Отправить смету (Фото)"))
    } catch (e: Exception) {
        Log.e("ImageError", "Ошибка создания/отправки изображения", e)
        Toast.makeText(context, "Ошибка создания фото: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
