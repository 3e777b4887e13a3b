// Stand-in for the Expo Modules runtime, the host: what it hands the module.
package expo.modules.kotlin

import android.content.Context
import android.os.Bundle

import expo.modules.kotlin.exception.CodedException

class AppContext(val reactContext: Context?, val onEvent: (String, Bundle?) -> Unit)

interface Promise {
	fun resolve(value: Any? = null)
	fun reject(exception: CodedException)
}
