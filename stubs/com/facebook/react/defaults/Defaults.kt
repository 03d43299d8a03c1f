// Stand-ins for React Native's default delegate and new-architecture switch: no renderer runs on
// this JVM, so Fabric stays off and the delegate is React Native's plain one.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

object DefaultNewArchitectureEntryPoint {
  val fabricEnabled = false
}

/**
 * fabricEnabled is ignored here; React Native's delegate uses it.
 */
open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
