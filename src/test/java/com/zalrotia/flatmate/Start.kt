// The Android host's part: it launches MainActivity and plays the app's JavaScript, which calls the
// modules by name; Start (README) plays its user too.
package com.zalrotia.flatmate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import expo.modules.flatturnocredentials.ZalrotiaCredentialsModule
import expo.modules.kotlin.modules.AppContext
import expo.modules.receiptscan.ReceiptScanModule
import java.io.File
import kotlinx.coroutines.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager

/**
 * setup() takes the activity from create through resume and makes it visible, so onCreate and the
 * main component's start log have run before this returns.
 */
fun launchMainActivity(): MainActivity {
  // The framework's credential service never answers here; hidden, the manifest's provider serves.
  ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
  return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * Each call builds fresh module instances around the given activity. Passing null, or an activity
 * that is not a ComponentActivity, lets tests reach the modules' no-activity paths.
 */
fun modules(activity: Activity?) =
    AppContext(ZalrotiaCredentialsModule(), ReceiptScanModule()).also { it.currentActivity = activity }

/**
 * Launches the call on the main dispatcher, then idles the main looper so the module runs up to
 * its first suspension, such as waiting for the scanner's activity result. The Deferred it returns
 * may still be pending.
 */
fun AppContext.start(module: String, function: String, vararg args: Any?) =
    CoroutineScope(Dispatchers.Main).async { call(module, function, *args) }.also { idle() }

// The promise's value, or its rejection thrown, once the main looper has run.
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.result(): T = idle().let { getCompleted() }

/**
 * Runs everything queued on the main looper, including coroutines dispatched to Dispatchers.Main.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

// The scanner's answer as an activity result: the scanned page's Uri, or none.
fun MainActivity.answerScan(resultCode: Int, page: Uri?) = activityResultRegistry.dispatchResult(
    shadowOf(this).lastIntentSenderRequest.requestCode, resultCode, Intent().setData(page))

/**
 * Meant to be run by hand with system properties. A username, with a password that defaults to
 * empty, is saved and then read back. A receipt path is scanned as that file, and an empty receipt
 * answers the scanner with a cancel. With neither property set, the test only prints the start
 * log.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
  @Test
  fun start() {
    val activity = launchMainActivity()
    ShadowLog.getLogsForTag("ReactNative").forEach { println("started: ${it.msg}") }
    val js = modules(activity)
    System.getProperty("username")?.let {
      println("savePassword: " + js.start("ZalrotiaCredentials", "savePassword", it, System.getProperty("password", "")).result())
      println("getPassword: " + js.start("ZalrotiaCredentials", "getPassword").result())
    }
    val receipt = System.getProperty("receipt") ?: return
    val scan = js.start("ReceiptScan", "scan")
    if (receipt.isEmpty()) activity.answerScan(Activity.RESULT_CANCELED, null)
    else activity.answerScan(Activity.RESULT_OK, Uri.fromFile(File(receipt)))
    println("scan: " + scan.result())
  }
}
