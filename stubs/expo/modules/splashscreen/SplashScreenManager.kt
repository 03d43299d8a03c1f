// Stand-in for Expo's splash screen, which shows until the app's JavaScript hides it; nothing
// renders on this JVM, so registering shows nothing.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {}
}
