// Stand-in for the device's password manager, which can't run on this JVM: the manifest names this
// credential provider. It keeps the latest saved password and answers a password request with it.
package passwordmanager

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.*
import androidx.credentials.exceptions.*
import java.util.concurrent.Executor

/**
 * Keeps only the latest id and password in private preferences and returns them for any request
 * that includes a password option; cancellation signals are ignored.
 */
class DevicePasswordManager(context: Context) : CredentialProvider {
  private val saved = context.getSharedPreferences("device-passwords", Context.MODE_PRIVATE)

  override fun isAvailableOnDevice() = true

  override fun onCreateCredential(
      context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
      executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
  ) {
    request as CreatePasswordRequest
    saved.edit().putString("id", request.id).putString("password", request.password).apply()
    executor.execute { callback.onResult(CreatePasswordResponse()) }
  }

  override fun onGetCredential(
      context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
      executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
  ) {
    val id = saved.getString("id", null)
    val password = saved.getString("password", "")!!
    executor.execute {
      if (id != null && request.credentialOptions.any { it is GetPasswordOption }) {
        callback.onResult(GetCredentialResponse(PasswordCredential(id, password)))
      } else {
        callback.onError(NoCredentialException())
      }
    }
  }

  override fun onClearCredential(
      request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
      executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>,
  ) = executor.execute { callback.onResult(null) }
}
