// Stand-in for Expo's module runtime, which needs React Native: AppContext calls a module's
// functions by name with JavaScript's arguments, as the app's JavaScript does.
package expo.modules.kotlin.modules

import android.app.Activity
import expo.modules.kotlin.functions.AsyncFunctionBuilder

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionBuilder
}

class ModuleDefinitionBuilder {
  internal var name = ""
  internal val functions = mutableMapOf<String, suspend (List<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder { functions[name] = it }
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

// The host sets the activity in front.
class AppContext(vararg modules: Module) {
  // This property is settable here; Expo's AppContext reads the current activity from the host
  // instead.
  var currentActivity: Activity? = null

  private val definitions = modules.map { it.appContext = this; it.definition() }.associateBy { it.name }

  suspend fun call(module: String, function: String, vararg args: Any?): Any? =
      definitions.getValue(module).functions.getValue(function)(args.asList())
}
