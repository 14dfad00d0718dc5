/*
 * Renders a square invitation-style PNG frame for a reunion attendee, then either saves it to
 * shared storage or wraps it in a share chooser. composeFrame paints everything onto a fresh
 * ARGB_8888 bitmap in a fixed back-to-front order: gradient, decorative strokes, borders, header
 * text, the avatar rings and photo or initials, the ribbon, the name lines and the footer. Layout
 * constants and text helpers come from PhotoFrameGeometry, while colors come from the spec's
 * theme. The bitmap it returns is the input to both saveToGallery and createShareIntent, and each
 * of those encodes it as lossless PNG on the IO dispatcher.
 */
package com.renvovex.app.ui.guest

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PhotoFrameComposer {

    /**
     * Runs on Dispatchers.Default because all the work is CPU-bound drawing. Each call allocates a
     * new output bitmap, so the caller owns the result. Later draws paint over earlier ones, so
     * reordering the blocks below changes what stays visible.
     */
    suspend fun composeFrame(
        spec: PhotoFrameSpec,
        portraitBitmap: Bitmap?
    ): Bitmap = withContext(Dispatchers.Default) {
        val size = PhotoFrameGeometry.OUTPUT_SIZE_PX
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        // Custom hex colors are honoured only for the TEAL_HERITAGE theme, and only when
        // non-blank. Other themes always use their fixed start color, and a hex that
        // parseColorSafe cannot read falls back to the theme's own color.
        val resolvedPrimary = if (spec.theme == PhotoFrameTheme.TEAL_HERITAGE &&
            !spec.customPrimaryHex.isNullOrBlank()
        ) {
            PhotoFrameGeometry.parseColorSafe(
                hex = spec.customPrimaryHex,
                fallbackArgb = spec.theme.startArgb
            )
        } else {
            spec.theme.startArgb
        }

        val resolvedAccent = if (spec.theme == PhotoFrameTheme.TEAL_HERITAGE &&
            !spec.customAccentHex.isNullOrBlank()
        ) {
            PhotoFrameGeometry.parseColorSafe(
                hex = spec.customAccentHex,
                fallbackArgb = spec.theme.accentArgb
            )
        } else {
            spec.theme.accentArgb
        }

        // Background gradient
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The gradient runs diagonally from the top-left corner to the bottom-right, and CLAMP
            // holds the end colors at the corners.
            shader = LinearGradient(
                0f,
                0f,
                size.toFloat(),
                size.toFloat(),
                resolvedPrimary,
                spec.theme.endArgb,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, size.toFloat(), size.toFloat(), bgPaint)

        // Decorative circles
        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x1AFFFFFF
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        // These circles sit near the corners and their radii reach past the canvas edges, so only
        // arcs of them show.
        canvas.drawCircle(110f, 110f, 180f, circlePaint)
        canvas.drawCircle(size - 110f, size - 110f, 220f, circlePaint)
        canvas.drawCircle(size - 90f, 150f, 120f, circlePaint)

        // Ornamental border
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = resolvedAccent
            style = Paint.Style.STROKE
            strokeWidth = 14f
        }
        // The accent border is inset 26px, and the thinner second border is inset 48px inside it,
        // so the two strokes never overlap.
        canvas.drawRoundRect(
            RectF(26f, 26f, size - 26f, size - 26f),
            42f,
            42f,
            borderPaint
        )

        val secondBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x66FFFFFF
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        canvas.drawRoundRect(
            RectF(48f, 48f, size - 48f, size - 48f),
            32f,
            32f,
            secondBorderPaint
        )

        val trimmedInstitution = spec.institutionName.trim()
        // A blank or whitespace-only institution name falls back to the fixed reunion title.
        val reunionTitle = trimmedInstitution.ifBlank { "Renvovex Alumni Reunion" }

        // Header text
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFE2E8F0.toInt()
            textSize = 34f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        // Width limits such as 900px keep text inside the inner border, and text is centered on x
        // = size / 2.
        canvas.drawText(
            ellipsizeText(reunionTitle, headerPaint, 900f),
            size / 2f,
            120f,
            headerPaint
        )

        val headlineText = PhotoFrameGeometry.buildHeadlineText(spec)

        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = resolvedAccent
            textSize = 48f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(
            ellipsizeText(headlineText, titlePaint, 920f),
            size / 2f,
            192f,
            titlePaint
        )

        // Photo area
        val frameCenterX = size / 2f
        val frameCenterY = PhotoFrameGeometry.AVATAR_CENTER_Y
        val radius = PhotoFrameGeometry.AVATAR_RADIUS_PX

        // The ring is built from two stacked discs. The accent disc at radius + 16 sits under a
        // white disc at radius + 6, which leaves a 10px accent band around a 6px white band before
        // the photo covers the centre.
        canvas.drawCircle(
            frameCenterX,
            frameCenterY,
            radius + 16f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = resolvedAccent
                style = Paint.Style.FILL
            }
        )
        canvas.drawCircle(
            frameCenterX,
            frameCenterY,
            radius + 6f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }
        )

        // A portrait with zero width or height is treated like a missing one, and the initials
        // placeholder is drawn instead.
        if (portraitBitmap != null && portraitBitmap.width > 0 && portraitBitmap.height > 0) {
            // The crop bounds pick the part of the portrait that drawBitmap scales into the square
            // destination box around the avatar centre.
            val crop = PhotoFrameGeometry.computeCenterCropSquare(
                srcWidth = portraitBitmap.width,
                srcHeight = portraitBitmap.height
            )
            val source = Rect(crop.left, crop.top, crop.right, crop.bottom)
            val destination = RectF(
                frameCenterX - radius,
                frameCenterY - radius,
                frameCenterX + radius,
                frameCenterY + radius
            )

            val path = Path().apply {
                addCircle(frameCenterX, frameCenterY, radius, Path.Direction.CW)
            }
            // save and restore scope the circular clip to the portrait alone, so the ribbon and
            // text drawn afterwards are not clipped.
            canvas.save()
            canvas.clipPath(path)
            canvas.drawBitmap(
                portraitBitmap,
                source,
                destination,
                Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            )
            canvas.restore()
        } else {
            canvas.drawCircle(
                frameCenterX,
                frameCenterY,
                radius,
                Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF134E4A.toInt() }
            )
            val initialsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                textSize = 112f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
            }
            val safeInitials = PhotoFrameGeometry.buildInitials(spec.attendeeName)
            // ascent is negative and descent positive, so this offset moves the baseline down to
            // center the glyph box. For example, ascent -100 and descent 30 give -(30 - 100) / 2 =
            // 35, so text is drawn at centerY + 35.
            val baseline = -(initialsPaint.descent() + initialsPaint.ascent()) / 2f
            canvas.drawText(safeInitials, frameCenterX, frameCenterY + baseline, initialsPaint)
        }

        // Attending ribbon
        val ribbonRect = RectF(170f, 718f, size - 170f, 796f)
        canvas.drawRoundRect(
            ribbonRect,
            39f,
            39f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = resolvedAccent
            }
        )
        val ribbonPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF0F172A.toInt()
            textSize = 34f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        val banner = PhotoFrameGeometry.buildAttendingBanner(spec.isBn)
        // This uses the same ascent/descent centering as the initials, here against the ribbon's
        // vertical centre.
        canvas.drawText(
            banner,
            frameCenterX,
            ribbonRect.centerY() - ((ribbonPaint.descent() + ribbonPaint.ascent()) / 2f),
            ribbonPaint
        )

        // Attendee name
        val trimmedAttendee = spec.attendeeName.trim()
        // A blank attendee name is replaced by a generic label, in Bengali when isBn is set and in
        // English otherwise.
        val attendeeName = trimmedAttendee.ifBlank {
            if (spec.isBn) "প্রাক্তন শিক্ষার্থী" else "Alumni Member"
        }
        val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 50f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(
            ellipsizeText(attendeeName, namePaint, 900f),
            frameCenterX,
            878f,
            namePaint
        )

        val trimmedBatch = spec.batchLabel.trim()
        // The batch line is drawn only for a non-blank label, so an empty label leaves that row
        // empty.
        if (trimmedBatch.isNotEmpty()) {
            val batchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFE2E8F0.toInt()
                textSize = 34f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                textAlign = Paint.Align.CENTER
            }
            canvas.drawText(
                ellipsizeText(trimmedBatch, batchPaint, 880f),
                frameCenterX,
                938f,
                batchPaint
            )
        }

        val footerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xB3FFFFFF.toInt()
            textSize = 24f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText("RENVOVEX • EID 2027", frameCenterX, 1012f, footerPaint)

        output
    }

    /**
     * Text is trimmed from the end one character at a time until text plus "…" fits within
     * maxWidthPx. Text that already fits comes back unchanged.
     */
    internal fun ellipsizeText(
        text: String,
        paint: Paint,
        maxWidthPx: Float
    ): String {
        if (paint.measureText(text) <= maxWidthPx) return text
        var working = text
        // The loop keeps at least three characters. The result can therefore still be wider than
        // maxWidthPx, and text of three characters or fewer gets "…" appended without trimming.
        while (working.length > 3 && paint.measureText("$working…") > maxWidthPx) {
            working = working.dropLast(1)
        }
        return "$working…"
    }

    /**
     * Returns a content Uri for the saved image. On Q and later it writes through MediaStore into
     * Pictures/Renvovex, and on older versions it writes a file in app-specific storage and
     * exposes it through FileProvider.
     */
    suspend fun saveToGallery(
        context: Context,
        bitmap: Bitmap,
        filenamePrefix: String = "Renvovex_Attending"
    ): Uri = withContext(Dispatchers.IO) {
        // The millisecond timestamp keeps repeated saves of the same prefix from reusing one
        // display name.
        val fileName = "${filenamePrefix}_${System.currentTimeMillis()}.png"

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Renvovex")
                    // IS_PENDING = 1 keeps other apps from seeing the entry until the PNG is fully
                    // written and the flag is cleared below.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }

                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IllegalStateException("Unable to create MediaStore image entry.")

                try {
                    resolver.openOutputStream(uri)?.use { output ->
                        val saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                        if (!saved) {
                            throw IllegalStateException("Failed to encode PNG image.")
                        }
                    } ?: throw IllegalStateException("Unable to open MediaStore output stream.")

                    // values is cleared so that the update changes only IS_PENDING and does not
                    // rewrite the name, type or path.
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                    uri
                } catch (error: Exception) {
                    // A half-written entry is removed on any failure. runCatching stops a failed
                    // delete from hiding the original exception, which is rethrown.
                    runCatching { resolver.delete(uri, null, null) }
                    throw error
                }
            }

            else -> {
                val directory = File(
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "Renvovex"
                )
                // mkdirs returns false when the folder already exists, so its result is not used.
                directory.mkdirs()
                val destination = File(directory, fileName)
                FileOutputStream(destination).use { stream ->
                    val saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    if (!saved) {
                        throw IllegalStateException("Failed to encode PNG image.")
                    }
                }
                // The authority must match a FileProvider declared with packageName +
                // ".fileprovider", and getUriForFile throws IllegalArgumentException otherwise.
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    destination
                )
            }
        }
    }

    /**
     * Writes the bitmap to a fresh PNG under the cache directory and returns a chooser Intent that
     * shares it. Each call leaves one more file in renvovex_frames.
     */
    suspend fun createShareIntent(
        context: Context,
        bitmap: Bitmap,
        chooserTitle: String
    ): Intent = withContext(Dispatchers.IO) {
        val output = File(context.cacheDir, "renvovex_frames").apply { mkdirs() }
        val file = File(output, "renvovex-attending-${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { stream ->
            val saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            if (!saved) {
                throw IllegalStateException("Failed to encode share PNG.")
            }
        }
        val imageUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, imageUri)
            // The read grant lets whichever app the user picks open the FileProvider Uri without
            // holding storage permissions.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // FLAG_ACTIVITY_NEW_TASK lets the chooser be started from a Context that is not an
        // Activity.
        Intent.createChooser(sendIntent, chooserTitle).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
