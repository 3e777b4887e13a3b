// Plays the Expo host: what JavaScript sees of the module that expo-module.config.json names.
package co.jaldeno.localonlyhotspot

import android.content.Context
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module

import java.io.File

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HotspotExample {
	@Test
	fun run() {
		// A missing or empty ssid or passphrase leaves that setting unset; a failure property that
		// isn't an integer throws NumberFormatException.
		device(System.getProperty("ssid"), System.getProperty("passphrase"), System.getProperty("failure")?.toInt())
		// Steps are comma-separated and default to start, and every logged line is printed in
		// order.
		play(*System.getProperty("steps", "start").split(",").toTypedArray()).forEach(::println)
	}
}

private val wifiManager get() = getApplication().getSystemService(WifiManager::class.java)!!
private val shadow get() = Shadow.extract<ShadowHotspotWifiManager>(wifiManager)

fun device(ssid: String?, passphrase: String?, failure: Int? = null) {
	val softAp = SoftApConfiguration.Builder()
	if (!ssid.isNullOrEmpty()) softAp.setSsid(ssid)
	if (!passphrase.isNullOrEmpty()) softAp.setPassphrase(passphrase, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
	wifiManager.setSoftApConfiguration(softAp.build())
	// A null failure lets the next start succeed; any reason makes it fail with onFailed(reason).
	shadow.failureReason = failure
}

fun play(vararg steps: String, context: Context? = getApplication()): List<String> {
	val lines = mutableListOf<String>()
	fun log(vararg parts: Any?) = lines.add(parts.filterNotNull().joinToString(" "))
	// Loads the first class listed under android.modules in expo-module.config.json, which is read
	// from the working directory.
	val config = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android")
	val module = Class.forName(config.getJSONArray("modules").getString(0)).getDeclaredConstructor().newInstance() as Module
	// Events land in the same list as promise results, so their order relative to each other can
	// be checked.
	module.appContext = AppContext(context) { name, body -> log("event", name, body) }
	val definition = module.definition()
	// The first line is always this module line, with name, constants and events.
	log("module", definition.name, definition.constants, definition.events)
	val promise = object : Promise {
		override fun resolve(value: Any?) { log("resolved", value) }
		override fun reject(exception: CodedException) { log("rejected", exception.code, exception.message) }
	}
	for (step in steps) {
		// device-stop imitates the device ending the hotspot; any other step X calls
		// XLocalOnlyHotspot, and an unknown name throws NoSuchElementException.
		if (step == "device-stop") shadow.stopByDevice()
		else definition.asyncFunctions.getValue("${step}LocalOnlyHotspot")(promise)
		// Runs posted callbacks before the next step, so a start's outcome is logged before a
		// following stop.
		ShadowLooper.idleMainLooper()
	}
	return lines
}
