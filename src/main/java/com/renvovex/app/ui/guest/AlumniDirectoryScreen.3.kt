package com.renvovex.app.ui.guest

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.renvovex.app.core.BdPhoneNormalizer
import com.renvovex.app.core.StoredAuthSession
import com.renvovex.app.data.AlumniProfileSummaryDto
import com.renvovex.app.data.BatchSummaryDto
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.data.UpsertAlumniRequestDto
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.components.RenvovexModalSheet
import com.renvovex.app.ui.components.RenvovexSectionCard
import com.renvovex.app.ui.rvColors

// Part of the alumni directory screen: the profile privacy dialog, which holds the editable
// form state, validates it and saves it.
@Composable
private fun MyProfilePrivacyDialog(
    session: StoredAuthSession, profile: AlumniProfileSummaryDto?, batches: List<BatchSummaryDto>,
    isSaving: Boolean, strings: AppStrings, onDismiss: () -> Unit,
    onSave: (UpsertAlumniRequestDto) -> Unit, onUploadPortrait: (ByteArray, String, String) -> Unit
) {
    val b = strings.isBn(); val colors = rvColors(); val context = LocalContext.current; val scope = rememberCoroutineScope()
    // Every form field is keyed on profile, so a reloaded profile resets all edits. With no
    // profile yet, the name, phone and email fall back to the signed-in session.
    val fullName = remember(profile) { mutableStateOf(profile?.fullName ?: session.userFullName) }
    val phone = remember(profile) { mutableStateOf(profile?.phoneNormalized ?: session.userPhoneNormalized.orEmpty()) }
    val email = remember(profile) { mutableStateOf(profile?.email ?: session.userEmail.orEmpty()) }
    val batchUlid = remember(profile) { mutableStateOf(profile?.batch?.publicId) }
    val profession = remember(profile) { mutableStateOf(profile?.profession ?: "") }
    val organization = remember(profile) { mutableStateOf(profile?.organization ?: "") }
    val city = remember(profile) { mutableStateOf(profile?.currentCity ?: "") }
    // Country defaults to Bangladesh, matching the Bangladeshi phone check used below.
    val country = remember(profile) { mutableStateOf(profile?.currentCountry ?: "Bangladesh") }
    val bloodGroup = remember(profile) { mutableStateOf(profile?.bloodGroup) }
    val emergencyPhone = remember(profile) { mutableStateOf(profile?.emergencyContactPhone ?: "") }
    val tShirtSize = remember(profile) { mutableStateOf(profile?.tShirtSize) }
    val bioBn = remember(profile) { mutableStateOf(profile?.bioBn ?: "") }
    val bioEn = remember(profile) { mutableStateOf(profile?.bioEn ?: "") }
    // New profiles default to institution_members for directory visibility, and to private for
    // blood group and emergency contact.
    val dirVisibility = remember(profile) { mutableStateOf(profile?.directoryVisibility ?: "institution_members") }
    val bloodVisibility = remember(profile) { mutableStateOf(profile?.bloodGroupVisibility ?: "private") }
    val emergencyVisibility = remember(profile) { mutableStateOf(profile?.emergencyContactVisibility ?: "private") }
    // Unlike the fields, the error message is not keyed on profile, so it stays visible across a
    // profile reload.
    val localError = remember { mutableStateOf<String?>(null) }

    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            scope.launch {
                try {
                    val resolver = context.contentResolver
                    // The type falls back to image/jpeg when the resolver can't report one. The
                    // file name passed on is always "portrait.jpeg", whatever the type.
                    val mimeType = resolver.getType(uri) ?: "image/jpeg"
                    // If the provider returns no stream, the launch ends quietly and nothing is
                    // uploaded. Any read failure below is swallowed the same way.
                    val rawBytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@launch
                    onUploadPortrait(rawBytes, "portrait.jpeg", mimeType)
                } catch (_: Exception) {}
            }
        }
    }

    // Recomputed only when the typed phone text changes. This is for display only; the save path
    // normalizes again on its own.
    val normalizedPhonePreview = remember(phone.value) { BdPhoneNormalizer.tryNormalize(phone.value) }

    RenvovexModalSheet(strings.myProfileTitle, session.userFullName, strings.closeLabel, onDismiss, {
        OutlinedButton(onDismiss, Modifier.weight(1f), shape = RoundedCornerShape(12.dp)) { Text(cancelLabel(strings)) }
        // The button is disabled while isSaving, so a second tap can't submit a duplicate request
        // mid-save.
        Button({
            saveProfile(strings, onSave, fullName, localError, phone, email, batchUlid, profession, organization, city, country, bloodGroup, emergencyPhone, tShirtSize, bioBn, bioEn, dirVisibility, bloodVisibility, emergencyVisibility)
        }, modifier = Modifier.weight(2f), enabled = !isSaving, colors = ButtonDefaults.buttonColors(containerColor = colors.tealPrimary), shape = RoundedCornerShape(12.dp)) { Text(saveLabel(isSaving, strings)) }
    }) {
        RenvovexSectionCard(title = if (b) "পরিচয় ও যোগাযোগ" else "Identity & Contact", leadingIcon = Icons.Default.Person) {
            identitySection(fullName, phone, normalizedPhonePreview, strings, email, batches, batchUlid, isSaving, imagePicker, localError)
        }
        RenvovexSectionCard(title = if (b) "পেশা ও অবস্থান" else "Career & Location", leadingIcon = Icons.Default.Work) {
            careerSection(profession, organization, strings, city, country)
        }
        RenvovexSectionCard(title = if (b) "টি-শার্ট, ব্লাড গ্রুপ ও বায়ো" else "T-Shirt, Blood Group & Bio", leadingIcon = Icons.Default.Badge) {
            tshirtSection(strings, emergencyPhone, bioBn, bioEn, bloodGroup, tShirtSize)
        }
        RenvovexSectionCard(title = strings.privacySectionTitle, leadingIcon = Icons.Default.Lock) {
            privacySection(strings, dirVisibility, bloodVisibility, emergencyVisibility)
        }
        localError.value?.let { err -> Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = colors.errorContainer) { errorMessage(err) } }
    }
}

private fun saveProfile(
    strings: AppStrings, onSave: (UpsertAlumniRequestDto) -> Unit,
    fullName: MutableState<String>, localError: MutableState<String?>,
    phone: MutableState<String>, email: MutableState<String>, batchUlid: MutableState<String?>,
    profession: MutableState<String>, organization: MutableState<String>,
    city: MutableState<String>, country: MutableState<String>,
    bloodGroup: MutableState<String?>, emergencyPhone: MutableState<String>,
    tShirtSize: MutableState<String?>, bioBn: MutableState<String>, bioEn: MutableState<String>,
    dirVisibility: MutableState<String>, bloodVisibility: MutableState<String>, emergencyVisibility: MutableState<String>
) {
    // Checks run in order and stop at the first failure, so a blank name hides any phone error.
    if (fullName.value.isBlank()) { localError.value = strings.fullNameRequiredError; return }
    val phoneRaw = phone.value
    // A blank phone is allowed and is sent as null. A non-blank one must normalize, but the raw
    // text, not the normalized form, goes into the request.
    if (phoneRaw.isNotBlank() && BdPhoneNormalizer.tryNormalize(phoneRaw) == null) {
        localError.value = strings.invalidBdPhoneError; return
    }
    val request = GuestRepository.buildAlumniUpdateRequest(
        fullName.value, phoneRaw.ifBlank { null }, email.value, batchUlid.value,
        profession.value, organization.value, city.value, country.value,
        bloodGroup.value, emergencyPhone.value, tShirtSize.value,
        bioBn.value, bioEn.value, dirVisibility.value,
        bloodVisibility.value, emergencyVisibility.value
    )
    // Reached only after both checks pass. Nothing here clears localError.
    onSave(request)
}
