@file:JvmName("ReceiptScanModuleKt")

package expo.modules.receiptscan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

private const val MAX_EDGE = 2400
private const val JPEG_QUALITY = 90

// Copy the scanner's content Uri to a JPEG in app cache and return its absolute path.
internal fun saveJpeg(activity: Activity, uri: Uri): String {
  val original =
    activity.contentResolver.openInputStream(uri).use { stream ->
      checkNotNull(stream) { "empty scan" }
      // decodeStream returns null for data it can't decode, which becomes an error below.
      BitmapFactory.decodeStream(stream)
    } ?: error("unreadable scan")

  val scaled = scaleDown(original, MAX_EDGE)
  val file = File(activity.cacheDir, "receipt-${System.currentTimeMillis()}.jpg")
  try {
    FileOutputStream(file).use { out ->
      check(scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) { "jpeg encode failed" }
    }
  } finally {
    // scaleDown may return the same bitmap, which must be recycled only once.
    if (scaled !== original) original.recycle()
    scaled.recycle()
  }
  return file.absolutePath
}

private fun scaleDown(src: Bitmap, maxEdge: Int): Bitmap {
  val longEdge = maxOf(src.width, src.height)
  if (longEdge <= maxEdge) return src
  // For example, 4000x3000 gives a ratio of 0.6, so the result is 2400x1800.
  val ratio = maxEdge.toFloat() / longEdge
  // A very thin image such as 1x5000 would round its width to 0. It is kept at 1.
  return Bitmap.createScaledBitmap(src, (src.width * ratio).toInt().coerceAtLeast(1), (src.height * ratio).toInt().coerceAtLeast(1), true)
}
