/*
 * Calls the credentials module's savePassword and getPassword through the test harness.
 * MainActivity is in front, so the manifest's password provider answers the module's requests.
 */
package com.zalrotia.flatmate

import expo.modules.kotlin.modules.AppContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZalrotiaCredentialsModuleTest {
  private val js by lazy { modules(launchMainActivity()) }

  private fun AppContext.save(username: String, password: String) =
      start("ZalrotiaCredentials", "savePassword", username, password).result()

  private fun AppContext.saved() = start("ZalrotiaCredentials", "getPassword").result()

  @Test
  fun savedPasswordIsReadBack() {
    assertEquals(true, js.save("ann", "pw"))
    assertEquals(mapOf("username" to "ann", "password" to "pw"), js.saved())
  }

  @Test
  fun onlyAUsernameAndANonEmptyPasswordAreSaved() {
    // Each test starts with empty app data, so the first read gives null.
    assertNull(js.saved())
    // A blank username is refused. A password of two spaces, which is blank but not empty, is
    // saved as it is.
    assertEquals(false, js.save(" ", "pw"))
    assertEquals(false, js.save("ann", ""))
    assertNull(js.saved())
    assertEquals(true, js.save("ann", "  "))
    assertEquals(mapOf("username" to "ann", "password" to "  "), js.saved())
  }

  @Test
  fun withNoCurrentActivityNothingIsReadOrSaved() {
    assertNull(modules(null).saved())
    assertEquals(false, modules(null).save("ann", "pw"))
  }
}
