/*
 * Exposes Android's local-only hotspot to the Expo JavaScript side as a start and a stop async
 * function, plus events. Starting registers a callback with WifiManager. When the hotspot comes
 * up, the callback reads the SSID and passphrase, keeps the reservation, resolves the promise and
 * emits a started event. Stopping closes the kept reservation. The callbacks and the stop path
 * share the single reservation field, and every exit path clears it.
 */
package co.jaldeno.localonlyhotspot

import android.content.Context
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi

import co.jaldeno.localonlyhotspot.model.NetworkDetails
import co.jaldeno.localonlyhotspot.model.SecurityType

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class LocalOnlyHotspotModule : Module() {
	/**
	 * Set only in onStarted after details are read, and cleared on failure, on a system stop and
	 * on a requested stop.
	 */
	private var reservation: WifiManager.LocalOnlyHotspotReservation? = null

	private fun getWifiManager(): WifiManager? {
		// With no React context this yields null, which startHotspot turns into a NO_WIFI_MANAGER
		// rejection.
		val context = appContext.reactContext ?: return null
		return context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
	}

	@RequiresApi(Build.VERSION_CODES.O)
	private fun startHotspot(promise: Promise) {
		val wifiManager = getWifiManager()
		if (wifiManager == null) {
			promise.reject(HotspotException(HotspotErrorCode.NO_WIFI_MANAGER))
			return
		}

		val callback = object : WifiManager.LocalOnlyHotspotCallback() {
			override fun onStarted(reservation: WifiManager.LocalOnlyHotspotReservation) {
				Log.i(TAG, "LocalOnlyHotspot started")

				val details = extractNetworkDetails(reservation)
				if (details == null) {
					this@LocalOnlyHotspotModule.reservation = null
					// The reservation is closed when credentials can't be read, so the hotspot is
					// not left running with no way for the caller to join it.
					reservation.close()
					val err = HotspotException(HotspotErrorCode.NO_NETWORK_DETAILS)
					promise.reject(err)
					HotspotModuleEvent.sendFailedToStart(
						this@LocalOnlyHotspotModule, err
					)
					return
				}

				Log.d(TAG, "Reporting hotspot started with SSID: ${details.ssid}")
				this@LocalOnlyHotspotModule.reservation = reservation
				// The promise and the started event carry the same details.
				promise.resolve(details.toBundle())
				HotspotModuleEvent.sendStarted(
					this@LocalOnlyHotspotModule, details
				)
			}

			// stopped sometime later in the future after a successful started event
			// different from stopping via reservation.close()
			override fun onStopped() {
				Log.w(TAG, "LocalOnlyHotspot was stopped unexpectedly")
				// The start promise was already resolved by this point, so only the event reports
				// the stop.
				this@LocalOnlyHotspotModule.reservation = null
				HotspotModuleEvent.sendStopped(this@LocalOnlyHotspotModule)
			}

			// failed to start
			override fun onFailed(reason: Int) {
				Log.e(TAG, "LocalOnlyHotspot failed to start")
				// The platform's integer failure reason is mapped to the module's own error code.
				val err = HotspotException(HotspotErrorCode.fromLohsFailureReason(reason))
				this@LocalOnlyHotspotModule.reservation = null
				promise.reject(err)
				HotspotModuleEvent.sendFailedToStart(
					this@LocalOnlyHotspotModule, err
				)
			}
		}

		// With a null Handler, callbacks arrive on the main thread.
		wifiManager.startLocalOnlyHotspot(callback, null)
	}

	private fun stopHotspot(promise: Promise) {
		val r = reservation
		// Clearing the field first means a second stop call finds null and is rejected with
		// ALREADY_STOPPED.
		reservation = null // don't leave it around in some half state

		if (r == null) {
			// already stopped or not started to begin with
			Log.w(TAG, "Request to stop LocalOnlyHotspot but it isn't running")
			promise.reject(HotspotException(HotspotErrorCode.ALREADY_STOPPED))
			return
		}

		Log.i(TAG, "Stopping LocalOnlyHotspot")
		r.close()
		promise.resolve()
		// A requested stop emits a cancelled event, while a stop from the system emits a stopped
		// event.
		HotspotModuleEvent.sendCancelled(this)
	}

	override fun definition() = ModuleDefinition {
		Name("LocalOnlyHotspotModule")

		Constants(
			"SUPPORTED" to (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		)

		Events(HotspotModuleEventName.names)

		AsyncFunction("startLocalOnlyHotspot") { promise: Promise ->
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				promise.reject(HotspotException(HotspotErrorCode.UNSUPPORTED))
				return@AsyncFunction
			}

			try {
				startHotspot(promise)
			} catch (e: Exception) {
				// The exception may come after a callback has already settled the promise, hence
				// the guarded reject.
				rejectPromiseIfUnsettled(promise, HotspotException(HotspotErrorCode.UNLIKELY, e))
			}
		}

		AsyncFunction("stopLocalOnlyHotspot") { promise: Promise ->
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				promise.reject(HotspotException(HotspotErrorCode.UNSUPPORTED))
				return@AsyncFunction
			}

			try {
				stopHotspot(promise)
			} catch (e: Exception) {
				rejectPromiseIfUnsettled(promise, HotspotException(HotspotErrorCode.UNLIKELY, e))
			}
		}

	}
}

const val TAG = "LocalOnlyHotspotModule"

fun rejectPromiseIfUnsettled(promise: Promise, cause: HotspotException) {
	try {
		// If rejecting throws, for example because the promise is already settled, the error is
		// logged rather than raised.
		promise.reject(cause)
	} catch (e: Exception) {
		// already settled - log the original error so it's not lost
		Log.e(TAG, "Failed to reject promise with $cause", e)
	}
}

@RequiresApi(Build.VERSION_CODES.O)
fun extractNetworkDetails(
	reservation: WifiManager.LocalOnlyHotspotReservation
): NetworkDetails? {
	// From API 30 the SoftApConfiguration gives the real security type; older versions report
	// UNKNOWN. A missing SSID or passphrase returns null, which onStarted treats as a failure.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		val softApConf = reservation.softApConfiguration
		val ssid = extractSoftApSsid(softApConf) ?: return null
		val password = softApConf.passphrase ?: return null
		val securityType = SecurityType.fromSoftApValue(softApConf.securityType)
		return NetworkDetails(ssid, password, securityType)
	} else {
		@Suppress("DEPRECATION")
		val conf = reservation.wifiConfiguration ?: return null
		val ssid = conf.SSID ?: return null
		val password = conf.preSharedKey ?: return null
		return NetworkDetails(ssid, password, SecurityType.UNKNOWN)
	}
}

fun extractSoftApSsid(softApConf: SoftApConfiguration): String? {
	var ssid: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		// Surrounding quotes are stripped, so "Net" in quotes becomes Net.
		softApConf.wifiSsid?.toString()?.removeSurrounding("\"")
	} else {
		softApConf.ssid
	}
	// Placeholder values count as no SSID, which makes extractNetworkDetails return null.
	if (ssid == "<unknown ssid>" || ssid == "*" || ssid == "") {
		ssid = null
	}
	return ssid
}
