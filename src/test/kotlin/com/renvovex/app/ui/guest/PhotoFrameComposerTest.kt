/*
 * Renders a photo frame under Robolectric's native graphics, so pixels are really drawn and can be
 * read. It then checks the centre-square crop, the output width and the border colour. A second
 * frame uses an unreadable accent with no portrait.
 */
package com.renvovex.app.ui.guest

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class PhotoFrameComposerTest {

    @Test
    fun framesTheCentreSquareOfThePortraitInsideTheAccentBorder() = runBlocking {
        // A wide portrait: a red band on the left that the centre crop must cut away, blue elsewhere.
        val portrait = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            // The red band covers x from 0 to 399.
            for (x in 0 until 400) for (y in 0 until 1080) setPixel(x, y, Color.RED)
        }
        // For a 1920 by 1080 image the square side is 1080 and the left edge is (1920 − 1080) / 2
        // = 420, so the right edge is 1500. The band ends at 399, so the crop cuts it away.
        assertEquals(CropBounds(420, 0, 1500, 1080), PhotoFrameGeometry.computeCenterCropSquare(1920, 1080))

        val spec = PhotoFrameSpec("Demo High School", "", "Farhana Akter", "SSC 2010", isBn = false, customAccentHex = "#112233")
        val frame = PhotoFrameComposer.composeFrame(spec, portrait)

        assertEquals(PhotoFrameGeometry.OUTPUT_SIZE_PX, frame.width)
        // Both sampled points inside the frame must be blue, which shows that no red from the band
        // survived the crop.
        assertEquals(Color.BLUE, frame.getPixel(540, 470))
        assertEquals(Color.BLUE, frame.getPixel(540 - 195, 470))
        // x = 26 lies in the border, which must carry #112233 as an opaque ARGB value.
        assertEquals(0xFF112233.toInt(), frame.getPixel(26, 540))
        // An unreadable colour keeps the theme's own accent.
        val plain = PhotoFrameComposer.composeFrame(spec.copy(customAccentHex = "not-a-colour"), null)
        // This frame is composed with a null portrait, so the border check also covers a frame
        // with no photo.
        assertEquals(PhotoFrameTheme.TEAL_HERITAGE.accentArgb, plain.getPixel(26, 540))
    }
}
