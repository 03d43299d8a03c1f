// Stand-in for Expo's `AsyncFunction(name) Coroutine { }`, which declares a function whose body
// suspends (Expo's runtime is not served).
package expo.modules.kotlin.functions

class AsyncFunctionBuilder(internal val declare: (suspend (List<Any?>) -> Any?) -> Unit)

infix fun AsyncFunctionBuilder.Coroutine(body: suspend () -> Any?) = declare { body() }

/**
 * Casts arguments unchecked; Expo converts and checks them.
 */
@Suppress("UNCHECKED_CAST")
infix fun <P0, P1> AsyncFunctionBuilder.Coroutine(body: suspend (P0, P1) -> Any?) =
    declare { body(it[0] as P0, it[1] as P1) }
