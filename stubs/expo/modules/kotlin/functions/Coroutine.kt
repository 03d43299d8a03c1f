// Stand-in for Expo's `AsyncFunction(name) Coroutine { }`, which declares a function whose body
// suspends (Expo's runtime is not served).
package expo.modules.kotlin.functions

class AsyncFunctionBuilder(internal val declare: (suspend () -> Any?) -> Unit)

infix fun AsyncFunctionBuilder.Coroutine(body: suspend () -> Any?) = declare(body)
