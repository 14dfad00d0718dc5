/*
 * Entry activity that draws edge to edge and hands all of its content to the RenvovexSetupApp
 * composable.
 */
package com.renvovex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.renvovex.app.ui.RenvovexSetupApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { RenvovexSetupApp() }
    }
}
