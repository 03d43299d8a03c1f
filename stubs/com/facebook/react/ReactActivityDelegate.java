// Stand-in for React Native's delegate: with no JavaScript engine on this JVM, it logs the
// component that it starts, and nothing in JavaScript takes a back press.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ReactActivityDelegate {
  private final String mainComponentName;

  /**
   * The activity is dropped here; React Native's delegate keeps it.
   */
  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.mainComponentName = mainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    Log.i("ReactNative", "Running \"" + mainComponentName + "\"");
  }

  public boolean onBackPressed() {
    return false;
  }
}
