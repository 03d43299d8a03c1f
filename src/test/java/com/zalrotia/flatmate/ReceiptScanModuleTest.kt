/*
 * Drives the receipt scan module the way the app's JavaScript would. Each scan starts the module's
 * scan call, answers the scanner with an activity result and reads the settled value. keptSize
 * writes a JPEG of a given size as the scanned page and checks that the module answers success
 * with a JPEG in the cache dir, then returns that file's decoded dimensions. Native graphics mode
 * lets Bitmap compress and decode real pixels.
 */
package com.zalrotia.flatmate

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptScanModuleTest {
  private val activity by lazy { launchMainActivity() }
  private val page by lazy { File(activity.filesDir, "page.jpg") }

  private fun scan(resultCode: Int, page: Uri?): Any? {
    // This start must come before answerScan. It idles the main looper, so the module has already
    // launched the scanner whose request code answerScan reads.
    val call = modules(activity).start("ReceiptScan", "scan")
    activity.answerScan(resultCode, page)
    return call.result()
  }

  // Scans a page of that size: the size of the JPEG kept in the app's cache.
  private fun keptSize(width: Int, height: Int): Pair<Int, Int> {
    page.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    val result = scan(RESULT_OK, Uri.fromFile(page)) as Map<*, *>
    assertEquals("success", result["status"])
    val kept = File(result["uri"] as String)
    assertEquals(activity.cacheDir, kept.parentFile)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    kept.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size, bounds) }
    assertEquals("image/jpeg", bounds.outMimeType)
    return bounds.outWidth to bounds.outHeight
  }

  @Test
  fun scannedPageIsKeptAsADownscaledJpeg() {
    // A 4000x3000 page has a long edge of 4000, so the scale is 2400/4000 = 0.6, giving 2400x1800.
    assertEquals(2400 to 1800, keptSize(4000, 3000))
  }

  @Test
  fun aCancelledScanOrOneWithoutAPageIsACancel() {
    assertEquals(mapOf("status" to "cancel"), scan(RESULT_CANCELED, null))
    assertEquals(mapOf("status" to "cancel"), scan(RESULT_OK, null))
  }

  @Test
  fun onlyALongEdgeOver2400IsScaledAndNoEdgeFallsToZero() {
    assertEquals(2400 to 100, keptSize(2400, 100))
    // For 1x5000 the scale is 2400/5000 = 0.48, so the width would be 0.48; it is expected to stay
    // at 1 instead of falling to 0.
    assertEquals(1 to 2400, keptSize(1, 5000))
  }

  @Test
  fun dataThatIsNoImageOrNoComponentActivityRejects() {
    page.writeText("not an image")
    val unreadable = assertThrows(IllegalStateException::class.java) { scan(RESULT_OK, Uri.fromFile(page)) }
    assertEquals("unreadable scan", unreadable.message)
    val call = modules(Activity()).start("ReceiptScan", "scan")
    assertEquals("no activity", assertThrows(IllegalStateException::class.java) { call.result() }.message)
  }
}
