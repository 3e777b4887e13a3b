// Stand-in for the Expo Modules runtime: a module and its definition, as the host reads them.
package expo.modules.kotlin.modules

import android.os.Bundle

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
	lateinit var appContext: AppContext

	abstract fun definition(): ModuleDefinition

	fun sendEvent(name: String, body: Bundle? = null) = appContext.onEvent(name, body)
}

class ModuleDefinition(build: ModuleDefinition.() -> Unit) {
	/**
	 * An unset name stays empty in this stub, unlike Expo, which falls back to the module class's
	 * simple name.
	 */
	var name = ""
	var constants = mapOf<String, Any?>()
	var events = listOf<String>()
	val asyncFunctions = mutableMapOf<String, (Promise) -> Unit>()

	fun Name(name: String) { this.name = name }
	fun Constants(vararg constants: Pair<String, Any?>) { this.constants = constants.toMap() }
	fun Events(events: Array<String>) { this.events = events.toList() }
	fun AsyncFunction(name: String, body: (Promise) -> Unit) { asyncFunctions[name] = body }

	init { build() }
}
