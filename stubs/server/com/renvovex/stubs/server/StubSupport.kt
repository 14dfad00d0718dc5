// Stand-in for the app's API server (not part of the app): small helpers the stand-in uses to
// build JSON, ids, PNG and PDF bytes, read multipart bodies and sign QR tokens.
package com.renvovex.stubs.server

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/** An error answered in the client's error envelope. */
class ApiError(val status: Int, val code: String, message: String) : Exception(message)

/** A JSON object from pairs; null values are left out, so no key is ever sent as null. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(pairs.filter { it.second != null }.associate { (k, v) -> k to json(v) })

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is List<*> -> JsonArray(value.map { json(it) })
    else -> error("No JSON form for ${value::class}")
}

fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()

private val random = SecureRandom()
private const val CROCKFORD = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

/** A 26-character ULID: 10 characters of milliseconds, 16 random. */
fun newUlid(): String {
    val sb = StringBuilder()
    var ts = System.currentTimeMillis()
    val time = CharArray(10)
    for (i in 9 downTo 0) { time[i] = CROCKFORD[(ts and 31).toInt()]; ts = ts ushr 5 }
    sb.append(time)
    repeat(16) { sb.append(CROCKFORD[random.nextInt(32)]) }
    return sb.toString()
}

fun newToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

fun sha256Hex(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/** Bangladeshi mobile numbers in any usual form become +8801XXXXXXXXX; anything else gives null. */
fun normalizeBdPhone(raw: String?): String? {
    if (raw == null) return null
    val ascii = raw.map { if (it in '০'..'৯') '0' + (it - '০') else it }.joinToString("")
    val s = ascii.replace(Regex("[\\s\\-().]"), "")
    val m = Regex("^(?:\\+?880|0)(1[3-9]\\d{8})$").find(s) ?: return null
    return "+880" + m.groupValues[1]
}

/** Ed25519 key of the QR passes; tokens are v1.<tenant>.<event>.<attendee>.<keyVersion>.<sig>. */
class QrSigner(val keyVersion: Int = 1) {
    private val privateKey: Ed25519PrivateKeyParameters
    val publicKeyBase64: String

    init {
        val gen = Ed25519KeyPairGenerator().apply { init(Ed25519KeyGenerationParameters(random)) }
        val pair = gen.generateKeyPair()
        privateKey = pair.private as Ed25519PrivateKeyParameters
        publicKeyBase64 = Base64.getEncoder().encodeToString((pair.public as Ed25519PublicKeyParameters).encoded)
    }

    fun sign(tenant: String, event: String, attendee: String): String {
        val message = "v1.$tenant.$event.$attendee.$keyVersion"
        val signer = Ed25519Signer().apply { init(true, privateKey); val b = message.toByteArray(); update(b, 0, b.size) }
        return message + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signer.generateSignature())
    }

    /** True when the token's signature is this key's. */
    fun verify(token: String): Boolean {
        val cut = token.lastIndexOf('.')
        if (cut < 0) return false
        val sig = runCatching { Base64.getUrlDecoder().decode(token.substring(cut + 1)) }.getOrNull() ?: return false
        val pub = Ed25519PublicKeyParameters(Base64.getDecoder().decode(publicKeyBase64), 0)
        val verifier = Ed25519Signer().apply { init(false, pub); val b = token.substring(0, cut).toByteArray(); update(b, 0, b.size) }
        return verifier.verifySignature(sig)
    }
}

/** A small RGB PNG: a diagonal blend of two colours with a light band, written by hand. */
fun placeholderPng(width: Int, height: Int, from: Int, to: Int): ByteArray {
    val raw = ByteArrayOutputStream()
    for (y in 0 until height) {
        raw.write(0)
        for (x in 0 until width) {
            val t = (x + y).toDouble() / (width + height - 2)
            val band = if (y in height / 2 - 2..height / 2 + 2) 60 else 0
            for (shift in intArrayOf(16, 8, 0)) {
                val a = (from shr shift) and 255
                val b = (to shr shift) and 255
                raw.write(minOf(255, (a + (b - a) * t).toInt() + band))
            }
        }
    }
    val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
    val zipped = ByteArrayOutputStream()
    val buf = ByteArray(4096)
    while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf))
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    fun chunk(type: String, data: ByteArray) {
        out.write(int32(data.size))
        val body = type.toByteArray() + data
        out.write(body)
        out.write(int32(CRC32().apply { update(body) }.value.toInt()))
    }
    chunk("IHDR", int32(width) + int32(height) + byteArrayOf(8, 2, 0, 0, 0))
    chunk("IDAT", zipped.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

private fun int32(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())

/** Content-stream pieces for [pdfDocument] pages (A4, points, origin bottom left). */
object Pdf {
    fun text(x: Int, y: Int, size: Int, text: String): String {
        val safe = text.map { if (it.code in 32..126) it else '?' }.joinToString("")
            .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        return "BT /F1 $size Tf $x $y Td ($safe) Tj ET\n"
    }

    /** The token drawn as a QR code of filled squares, [size] points wide, lower left at x, y. */
    fun qr(x: Int, y: Int, size: Int, content: String): String {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0)
        val cell = size.toDouble() / matrix.width
        val sb = StringBuilder("0 0 0 rg\n")
        for (r in 0 until matrix.height) for (c in 0 until matrix.width) {
            if (matrix.get(c, r)) {
                sb.append("%.2f %.2f %.2f %.2f re\n".format(java.util.Locale.US, x + c * cell, y + (matrix.height - 1 - r) * cell, cell, cell))
            }
        }
        return sb.append("f\n").toString()
    }
}

/** A valid PDF with one page per content stream, Helvetica as its only font. */
fun pdfDocument(pages: List<String>): ByteArray {
    val objects = mutableListOf<String>()
    val pageIds = pages.indices.map { 4 + it * 2 }
    objects += "<< /Type /Catalog /Pages 2 0 R >>"
    objects += "<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pages.size} >>"
    objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
    pages.forEachIndexed { i, content ->
        objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${pageIds[i] + 1} 0 R >>"
        objects += "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n${content}endstream"
    }
    val sb = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body ->
        val at = sb.length
        sb.append("${i + 1} 0 obj\n$body\nendobj\n")
        at
    }
    val xref = sb.length
    sb.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { sb.append("%010d 00000 n \n".format(it)) }
    sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return sb.toString().toByteArray(Charsets.ISO_8859_1)
}

/** One part of a multipart/form-data body. */
class FormPart(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = bytes.toString(Charsets.UTF_8)
}

fun parseMultipart(contentType: String, body: ByteArray): Map<String, FormPart> {
    val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
        ?: throw ApiError(400, "BAD_REQUEST", "Multipart body without boundary.")
    val delimiter = "--$boundary".toByteArray()
    val parts = mutableMapOf<String, FormPart>()
    var start = indexOf(body, delimiter, 0)
    while (start >= 0) {
        val headerStart = start + delimiter.size + 2
        if (headerStart > body.size || body[start + delimiter.size] == '-'.code.toByte()) break
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
        val next = indexOf(body, delimiter, headerEnd)
        if (headerEnd < 0 || next < 0) break
        val headers = String(body, headerStart, headerEnd - headerStart, Charsets.UTF_8)
        val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
        if (name != null) parts[name] = FormPart(name, fileName, type, body.copyOfRange(headerEnd + 4, next - 2))
        start = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    if (from < 0) return -1
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}
