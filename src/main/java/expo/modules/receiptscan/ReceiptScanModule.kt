/*
 * Exposes one async "scan" function to JavaScript that runs the ML Kit document scanner and
 * returns a downscaled JPEG file path. The coroutine moves to the main thread and registers a
 * one-off result callback under a unique key. It then asks the scanner client for a start intent
 * and launches it through that callback. The callback, the failure listener and cancellation each
 * unregister the launcher. saveJpeg decodes the page, shrinks it with scaleDown and writes it to
 * the cache directory.
 */
package expo.modules.receiptscan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ReceiptScanModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ReceiptScan")

    // Opens Google's Play-services document scanner over the current activity.
    // Resolves { status: "success", uri } with a saved JPEG path, or
    // { status: "cancel" } on cancel; rejects when the scanner fails to start
    // or the image can't be saved.
    AsyncFunction("scan") Coroutine {
      // Registering with the activity result registry and launching both happen on the main
      // thread.
      withContext(Dispatchers.Main) {
        val activity = appContext.currentActivity as? ComponentActivity
          ?: throw IllegalStateException("no activity")
        suspendCancellableCoroutine<Map<String, String>> { cont ->
          lateinit var launcher: ActivityResultLauncher<IntentSenderRequest>
          // Registering directly on the registry works after the activity is created, and the
          // nanoTime suffix keeps each call's key distinct.
          val key = "receipt-scan-${System.nanoTime()}"
          launcher = activity.activityResultRegistry.register(
            key,
            ActivityResultContracts.StartIntentSenderForResult(),
          ) { result ->
            runCatching { launcher.unregister() }
            // If the call was already cancelled, it must not be resumed a second time.
            if (!cont.isActive) return@register
            if (result.resultCode != Activity.RESULT_OK) {
              cont.resume(mapOf("status" to "cancel"))
              return@register
            }
            val scan = GmsDocumentScanningResult.fromActivityResultIntent(result.data)
            // With a page limit of 1, only the first page matters; a result with no page resolves
            // as cancel rather than rejecting.
            val uri = scan?.pages?.firstOrNull()?.imageUri
            if (uri == null) {
              cont.resume(mapOf("status" to "cancel"))
              return@register
            }
            // Decode or write errors from saveJpeg become a rejection of the JS promise.
            runCatching { cont.resume(mapOf("status" to "success", "uri" to saveJpeg(activity, uri))) }
              .onFailure { cont.resumeWithException(it) }
          }
          cont.invokeOnCancellation { runCatching { launcher.unregister() } }

          // Single page, no gallery import and JPEG output, so the page Uri always points to an
          // image.
          val options = GmsDocumentScannerOptions.Builder()
            .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
            .setGalleryImportAllowed(false)
            .setPageLimit(1)
            .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
            .build()

          GmsDocumentScanning.getClient(options)
            .getStartScanIntent(activity)
            .addOnSuccessListener { intentSender ->
              if (!cont.isActive) return@addOnSuccessListener
              launcher.launch(IntentSenderRequest.Builder(intentSender).build())
            }
            .addOnFailureListener { e ->
              runCatching { launcher.unregister() }
              // Guarded so a cancelled call isn't resumed again.
              if (cont.isActive) cont.resumeWithException(e)
            }
        }
      }
    }
  }
}

/**
 * For example, a 4000x3000 scan gives ratio 0.6 and is saved as 2400x1800.
 */
private const val MAX_EDGE = 2400
private const val JPEG_QUALITY = 90

// Copy the scanner's content Uri to a JPEG in app cache and return its absolute path.
internal fun saveJpeg(activity: Activity, uri: Uri): String {
  val original =
    activity.contentResolver.openInputStream(uri).use { stream ->
      checkNotNull(stream) { "empty scan" }
      // decodeStream yields null for data it can't decode, which the elvis turns into an error.
      BitmapFactory.decodeStream(stream)
    } ?: error("unreadable scan")

  val scaled = scaleDown(original, MAX_EDGE)
  val file = File(activity.cacheDir, "receipt-${System.currentTimeMillis()}.jpg")
  try {
    FileOutputStream(file).use { out ->
      check(scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) { "jpeg encode failed" }
    }
  } finally {
    // scaleDown may return the same bitmap, so the original is recycled only when it differs. Both
    // are freed even if compress throws.
    if (scaled !== original) original.recycle()
    scaled.recycle()
  }
  return file.absolutePath
}

private fun scaleDown(src: Bitmap, maxEdge: Int): Bitmap {
  val longEdge = maxOf(src.width, src.height)
  // Returns src itself, and callers compare by identity before recycling.
  if (longEdge <= maxEdge) return src
  val ratio = maxEdge.toFloat() / longEdge
  // coerceAtLeast(1) stops a zero dimension: for 10000x3, ratio 0.24 gives height 0.72, which
  // truncates to 0 and becomes 1.
  return Bitmap.createScaledBitmap(src, (src.width * ratio).toInt().coerceAtLeast(1), (src.height * ratio).toInt().coerceAtLeast(1), true)
}
