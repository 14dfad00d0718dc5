package com.renvovex.app.ui.volunteer

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.renvovex.app.ui.AppLocale
import com.renvovex.app.ui.AppStrings
import com.renvovex.app.ui.RenvovexTheme
import com.renvovex.app.ui.Strings
import com.renvovex.app.walkietalkie.WalkieTalkieChannel
import com.renvovex.app.walkietalkie.WalkieTalkieUiState

@Composable
fun WalkieTalkieScreen(
    strings: AppStrings,
    walkieState: WalkieTalkieUiState,
    onStartService: () -> Unit,
    onStopService: () -> Unit,
    onSelectChannel: (WalkieTalkieChannel) -> Unit,
    onBeginPtt: () -> Unit,
    onEndPtt: () -> Unit
) {
    val context = LocalContext.current
    var hasMicPermission by remember {
        // Read once on first composition and kept across recompositions; after that only the
        // permission launcher result below changes it, so a grant made outside this screen is not
        // seen until the screen is composed anew.
        mutableStateOf(ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED)
    }
    
    val permLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = { perms ->
            hasMicPermission = perms[android.Manifest.permission.RECORD_AUDIO] ?: false || ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED
            if (hasMicPermission) onStartService()
        }
    )

    fun requestPermissionsAndStart() {
        val perms = mutableListOf(android.Manifest.permission.RECORD_AUDIO)
        // POST_NOTIFICATIONS only exists from API 33, so older devices are asked for the
        // microphone alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(android.Manifest.permission.POST_NOTIFICATIONS)
        }
        // Both permissions go out in one request so the user sees a single prompt sequence before
        // the service starts.
        permLauncher.launch(perms.toTypedArray())
    }

    // Padding comes after verticalScroll, so it is applied to the scrolled content and scrolls
    // with it, while the background fills the whole viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B132B))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // ── Header ──
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = Color(0xFF1E293B)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("📻", style = MaterialTheme.typography.headlineSmall)
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(
                            text = "Walkie-Talkie",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Black,
                            color = Color.White
                        )
                        Text(
                            text = "Works offline • bLob Mesh Relay",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFFAEC0CB)
                        )
                    }
                }
            }
        }

        // ── Service Status & Start/Stop control ──
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFF16203A)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (walkieState.isServiceRunning) {
                            // The Bengali text is inline here while English comes from AppStrings,
                            // so both must change together when the wording changes.
                            if (strings.isBn) "ওয়াকি-টকি রেডিও সক্রিয়" else strings.radioServiceActive
                        } else {
                            if (strings.isBn) "ওয়াকি-টকি রেডিও বন্ধ" else strings.radioServiceStopped
                        },
                        color = if (walkieState.isServiceRunning) Color(0xFF34D399) else Color(0xFF94A3B8),
                        fontWeight = FontWeight.Bold
                    )
                    // Running packet counters from the UI state, shown whether or not the service
                    // is running.
                    Text(
                        text = "TX: ${walkieState.packetsSent} • RX: ${walkieState.packetsReceived}",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(0xFF94A3B8)
                    )
                }
                // Exactly one control is shown: Stop while the service runs, Start otherwise, so
                // Start cannot be sent to a running service from here.
                if (walkieState.isServiceRunning) {
                    OutlinedButton(
                        onClick = onStopService,
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Color(0xFFF87171)
                        )
                    ) {
                        Text(if (strings.isBn) "বন্ধ করুন" else "Stop Radio")
                    }
                } else {
                    Button(
                        onClick = { if (hasMicPermission) onStartService() else requestPermissionsAndStart() },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0F766E))
                    ) {
                        Text(if (strings.isBn) "রেডিও চালু করুন" else "Start Radio")
                    }
                }
            }
        }

        // ── Push-To-Talk (PTT) ──
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = "Push-to-Talk (PTT)",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )

            // Outer ring around the PTT button
            Box(
                modifier = Modifier
                    .size(230.dp)
                    .clip(CircleShape)
                    .background(
                        if (walkieState.isTransmitting) Color(0xFFEF4444).copy(alpha = 0.25f)
                        else Color(0xFF0EA5E9).copy(alpha = 0.15f)
                    )
                    .border(
                        width = 3.dp,
                        color = if (walkieState.isTransmitting) Color(0xFFEF4444).copy(alpha = 0.5f)
                               else Color(0xFF38BDF8).copy(alpha = 0.4f),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Solid PTT Circle
                Box(
                    modifier = Modifier
                        .size(175.dp)
                        .clip(CircleShape)
                        .background(
                            if (walkieState.isTransmitting) Color(0xFFDC2626)
                            else Color(0xFF0F766E)
                        )
                        .border(
                            width = 5.dp,
                            color = if (walkieState.isTransmitting) Color(0xFFFCA5A5)
                                   else Color(0xFF2DD4BF),
                            shape = CircleShape
                        )
                        .pointerInput(hasMicPermission) {
                            // Keyed on hasMicPermission so the gesture handler restarts when the
                            // grant changes and picks up the branch matching the current
                            // permission.
                            detectTapGestures(
                                onPress = {
                                    if (hasMicPermission) {
                                        // Transmission spans exactly one press: it begins on
                                        // touch-down and ends when the finger lifts or the gesture
                                        // is cancelled.
                                        onBeginPtt()
                                        // The returned release-or-cancel flag is ignored, so
                                        // onEndPtt runs in both cases and a cancelled press cannot
                                        // leave the channel keyed.
                                        tryAwaitRelease()
                                        onEndPtt()
                                    } else {
                                        // A press without permission only asks for it; nothing is
                                        // sent from this press.
                                        requestPermissionsAndStart()
                                    }
                                }
                            )
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Mic,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(40.dp)
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = if (walkieState.isTransmitting) "TRANSMITTING" else "PUSH TO\nTALK\n(PTT)",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Black,
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // ── Beep Indicator Strip ──
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "🔊 Beep",
                    color = Color(0xFF94A3B8),
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = if (strings.isBn) "চেপে ধরে কথা বলুন" else "Hold to speak",
                    color = Color(0xFFFBBF24),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = "Beep 🔊",
                    color = Color(0xFF94A3B8),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        // ── Channel Selector ──
        Text(
            text = strings.selectChannelLabel,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = Color.White
        )
        
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val channels = WalkieTalkieChannel.entries
            // Channels are laid out two per row in enum order. With an odd count the last row
            // holds one tile, and because it is the only weighted child it spans the full width.
            channels.chunked(2).forEach { rowCh ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowCh.forEach { ch ->
                        val isActive = walkieState.activeChannel == ch
                        // The border shape matches the Surface's 12.dp corner shape so the outline
                        // follows the clipped corners.
                        Surface(
                            onClick = { onSelectChannel(ch) },
                            modifier = Modifier
                                .weight(1f)
                                .border(
                                    width = if (isActive) 2.dp else 1.dp,
                                    color = if (isActive) Color(0xFF2DD4BF) else Color(0xFF334155),
                                    shape = RoundedCornerShape(12.dp)
                                ),
                            shape = RoundedCornerShape(12.dp),
                            color = if (isActive) Color(0xFF0F766E) else Color(0xFF16203A)

                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = ch.label(strings.isBn),
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isActive) Color.White else Color(0xFFE2E8F0)
                                )
                                if (isActive) {
                                    Text("✓", color = Color(0xFF2DD4BF), fontWeight = FontWeight.Black)
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Now Listening indicator ──
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = if (walkieState.activeSpeakerName != null) Color(0xFFB45309).copy(alpha = 0.25f) else Color(0xFF16203A),
            border = BorderStroke(1.dp, if (walkieState.activeSpeakerName != null) Color(0xFFF59E0B) else Color(0xFF334155))
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.GraphicEq,
                    contentDescription = null,
                    tint = if (walkieState.activeSpeakerName != null) Color(0xFFFBBF24) else Color(0xFF64748B)
                )
                Text(
                    text = walkieState.activeSpeakerName?.let { name ->
                        val prefix = strings.activeSpeakerPrefix
                        // With no channel known the label is empty, giving text like "prefix name
                        // ()".
                        val ch = walkieState.activeSpeakerChannel?.label(strings.isBn) ?: ""
                        "$prefix $name ($ch)"
                    } ?: (if (strings.isBn) "কথা বলছেন: কেউ না (রেডিও প্রস্তুত)" else strings.listeningIdle),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (walkieState.activeSpeakerName != null) Color(0xFFFDE68A) else Color(0xFF94A3B8)
                )
            }
        }
    }
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xFF0B132B)
private fun WalkieScreenPreview() {
    // The preview shows the running-service state so that the Stop control and the idle listening
    // text are rendered.
    RenvovexTheme {
        WalkieTalkieScreen(
            strings = Strings.forLocale(AppLocale.EN),
            walkieState = WalkieTalkieUiState(isServiceRunning = true),
            onStartService = {},
            onStopService = {},
            onSelectChannel = {},
            onBeginPtt = {},
            onEndPtt = {}
        )
    }
}
