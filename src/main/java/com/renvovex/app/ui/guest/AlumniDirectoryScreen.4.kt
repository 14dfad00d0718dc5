package com.renvovex.app.ui.guest

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.renvovex.app.ui.AppStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each read/write pair only gets or sets the state value. Writing through MutableState makes
 * Compose recompose whatever reads that value.
 */
private fun readFullName(state: MutableState<String>): String = state.value

private fun writeFullName(state: MutableState<String>, value: String) { state.value = value }

private fun readPhone(state: MutableState<String>): String = state.value

private fun writePhone(state: MutableState<String>, value: String) { state.value = value }

private fun readEmail(state: MutableState<String>): String = state.value

private fun writeEmail(state: MutableState<String>, value: String) { state.value = value }

private fun readBatchUlid(state: MutableState<String>): String = state.value

private fun writeBatchUlid(state: MutableState<String>, value: String) { state.value = value }

private fun readProfession(state: MutableState<String>): String = state.value

private fun writeProfession(state: MutableState<String>, value: String) { state.value = value }

private fun readOrganization(state: MutableState<String>): String = state.value

private fun writeOrganization(state: MutableState<String>, value: String) { state.value = value }

private fun readCity(state: MutableState<String>): String = state.value

private fun writeCity(state: MutableState<String>, value: String) { state.value = value }

private fun readCountry(state: MutableState<String>): String = state.value

private fun writeCountry(state: MutableState<String>, value: String) { state.value = value }

private fun readBloodGroup(state: MutableState<String>): String = state.value

private fun writeBloodGroup(state: MutableState<String>, value: String) { state.value = value }

private fun readEmergencyPhone(state: MutableState<String>): String = state.value

private fun writeEmergencyPhone(state: MutableState<String>, value: String) { state.value = value }

private fun readTShirtSize(state: MutableState<String>): String = state.value

private fun writeTShirtSize(state: MutableState<String>, value: String) { state.value = value }

private fun readBioBn(state: MutableState<String>): String = state.value

private fun writeBioBn(state: MutableState<String>, value: String) { state.value = value }

private fun readBioEn(state: MutableState<String>): String = state.value

private fun writeBioEn(state: MutableState<String>, value: String) { state.value = value }

private fun readDirVisibility(state: MutableState<String>): String = state.value

private fun writeDirVisibility(state: MutableState<String>, value: String) { state.value = value }

private fun readBloodVisibility(state: MutableState<String>): String = state.value

private fun writeBloodVisibility(state: MutableState<String>, value: String) { state.value = value }

private fun readEmergencyVisibility(state: MutableState<String>): String = state.value

private fun writeEmergencyVisibility(state: MutableState<String>, value: String) { state.value = value }

private fun readLocalError(state: MutableState<String>): String = state.value

private fun writeLocalError(state: MutableState<String>, value: String) { state.value = value }

// Handles the portrait picker result: a cancelled pick (null uri) does nothing.
private fun portraitPickerResult(scope: CoroutineScope, context: Context, onUploadPortrait: (ByteArray, String, (Result<Unit>) -> Unit) -> Unit, uri: Uri?) {
    if (uri != null) scope.launch {
        val bytes = withContext(Dispatchers.IO) {
            // The whole stream is read into memory off the main thread. If the resolver returns no
            // stream, the coroutine ends and nothing is uploaded.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } ?: return@launch
        // When the resolver reports no type, the bytes are sent as "image/jpeg".
        val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
        onUploadPortrait(bytes, mimeType) { }
    }
}

/**
 * Clicking a chip only calls onSelect. The highlight moves only when the caller passes the new
 * code back as selected.
 */
@Composable
private fun VisibilitySelectorRow(
    label: String,
    selected: String,
    strings: AppStrings,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The left value of each pair is the code sent to onSelect and compared with selected,
            // and the right is only the shown label. If selected matches none of the four codes,
            // no chip is highlighted.
            listOf(
                "private" to strings.visPrivate,
                "institution_members" to strings.visMembers,
                "connections_only" to strings.visConnections,
                "public" to strings.visPublic,
            ).forEach { (code, text) ->
                FilterChip(selected = selected == code, onClick = { onSelect(code) }, label = { Text(text) })
            }
        }
    }
}
