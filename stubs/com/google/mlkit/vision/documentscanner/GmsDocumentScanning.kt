// Stand-in for ML Kit's document scanner, a Play services screen that isn't served. The Task's
// IntentSender names a screen that doesn't exist here, so nothing keeps the options that would
// shape it; the scan comes back as the activity's result, whose data is the scanned page's Uri.
package com.google.mlkit.vision.documentscanner

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GmsDocumentScanning {
  fun getClient(options: GmsDocumentScannerOptions) = GmsDocumentScanner
}

object GmsDocumentScanner {
  fun getStartScanIntent(activity: Activity): Task<IntentSender> {
    val scan = Intent("com.google.mlkit.vision.documentscanner.SCAN")
    // This task completes at once; ML Kit's task can finish later or fail.
    return Tasks.forResult(PendingIntent.getActivity(activity, 0, scan, PendingIntent.FLAG_IMMUTABLE).intentSender)
  }
}

class GmsDocumentScannerOptions {
  class Builder {
    fun setScannerMode(mode: Int) = this
    fun setGalleryImportAllowed(allowed: Boolean) = this
    fun setPageLimit(limit: Int) = this
    fun setResultFormats(format: Int, vararg more: Int) = this
    fun build() = GmsDocumentScannerOptions()
  }

  companion object {
    const val SCANNER_MODE_FULL = 1
    const val RESULT_FORMAT_JPEG = 1
  }
}

class GmsDocumentScanningResult(val pages: List<Page>) {
  class Page(val imageUri: Uri)

  companion object {
    fun fromActivityResultIntent(data: Intent?) =
        data?.let { GmsDocumentScanningResult(listOfNotNull(it.data).map(::Page)) }
  }
}
