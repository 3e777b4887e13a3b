// Stand-in for the Expo Modules runtime: an error that JavaScript gets with its code.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String, cause: Throwable?) : Exception(message, cause)
