/*
 * Exposes two async functions to JavaScript that read and save a username/password pair through
 * Android's Credential Manager. Each call switches to the main dispatcher, needs a foreground
 * activity to anchor the system sheet, and creates a fresh CredentialManager for it. Results reach
 * the JavaScript side as plain values: a username/password map or null when reading, and a Boolean
 * when saving. Cancellation, a missing credential and the caught credential failures all become
 * null or false rather than errors.
 */
package expo.modules.flatturnocredentials

import android.util.Log
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "ZalrotiaCredentials"

class ZalrotiaCredentialsModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("ZalrotiaCredentials")

        AsyncFunction("getPassword") Coroutine {
            withContext(Dispatchers.Main) {
                // With no current activity, for example while the app is in the background, the
                // call resolves to null without showing any sheet.
                val activity = appContext.currentActivity ?: return@withContext null

                val credentialManager = CredentialManager.create(activity)
                val getRequest = GetCredentialRequest.Builder()
                    .addCredentialOption(GetPasswordOption())
                    .build()

                try {
                    val response = credentialManager.getCredential(activity, getRequest)
                    val credential = response.credential

                    // Only a password credential supplies the id and password mapped here, so any
                    // other credential type yields null.
                    if (credential is PasswordCredential) {
                        mapOf(
                            "username" to credential.id,
                            "password" to credential.password,
                        )
                    } else {
                        null
                    }
                } catch (e: GetCredentialCancellationException) {
                    // User dismissed the Password Manager sheet.
                    null
                } catch (e: NoCredentialException) {
                    // No saved credentials for this app. Not an error — just no autofill.
                    null
                } catch (e: GetCredentialException) {
                    // Other credential failures are logged as warnings but still resolve to null,
                    // so callers cannot tell them apart from a cancelled sheet.
                    Log.w(TAG, "getPassword failed", e)
                    null
                }
            }
        }

        AsyncFunction("savePassword") Coroutine { username: String, password: String ->
            withContext(Dispatchers.Main) {
                val activity = appContext.currentActivity ?: return@withContext false

                // A whitespace-only username is rejected, but a password made only of spaces
                // passes because only emptiness is checked; for example, username " " returns
                // false before any sheet appears.
                if (username.isBlank() || password.isEmpty()) return@withContext false

                val credentialManager = CredentialManager.create(activity)
                val createRequest = CreatePasswordRequest(id = username, password = password)

                try {
                    credentialManager.createCredential(activity, createRequest)
                    true
                } catch (e: CreateCredentialCancellationException) {
                    // Cancellation is not logged. This catch must stay above the
                    // CreateCredentialException catch, because that broader type would otherwise
                    // handle the cancellation first.
                    false
                } catch (e: CreateCredentialException) {
                    Log.w(TAG, "savePassword failed", e)
                    false
                }
            }
        }
    }
}
