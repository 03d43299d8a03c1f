/*
 * Launches MainActivity under Robolectric and checks that starting it runs the main component
 * exactly once. It also checks how a back press ends. On the SDK these tests run on, the activity
 * finishes. With SDK_INT forced to Android 11, a task root moves its task back instead, while a
 * non-root activity still finishes.
 */
package com.zalrotia.flatmate

import android.os.Build
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startRunsMainThroughItsDelegate() {
    launchMainActivity()
    assertEquals(listOf("Running \"main\""), ShadowLog.getLogsForTag("ReactNative").map { it.msg })
  }

  @Test
  fun backFinishesOnAndroid12AndUp() {
    val activity = launchMainActivity()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    assertFalse(shadowOf(activity).isTaskMovedToBack)
  }

  @Test
  fun backOnAndroid11AndBelowMovesTheTaskBackUnlessNotItsRoot() {
    val root = launchMainActivity()
    val notRoot = launchMainActivity().also { shadowOf(it).setIsTaskRoot(false) }
    // Both activities launch before SDK_INT changes, so only their back presses see R.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)

    root.onBackPressed()
    assertTrue(shadowOf(root).isTaskMovedToBack)
    assertFalse(root.isFinishing)

    notRoot.onBackPressed()
    assertTrue(notRoot.isFinishing)
    assertFalse(shadowOf(notRoot).isTaskMovedToBack)
  }
}
