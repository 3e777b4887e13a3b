@file:JvmName("LocalOnlyHotspotModuleKt")

package co.jaldeno.localonlyhotspot

import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi

import co.jaldeno.localonlyhotspot.model.NetworkDetails
import co.jaldeno.localonlyhotspot.model.SecurityType

import expo.modules.kotlin.Promise

const val TAG = "LocalOnlyHotspotModule"

fun rejectPromiseIfUnsettled(promise: Promise, cause: HotspotException) {
	try {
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
	// API 30+ reads SoftApConfiguration; older releases only expose the deprecated
	// WifiConfiguration.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		val softApConf = reservation.softApConfiguration
		// A missing SSID or passphrase yields null, which makes the caller close the reservation.
		val ssid = extractSoftApSsid(softApConf) ?: return null
		val password = softApConf.passphrase ?: return null
		val securityType = SecurityType.fromSoftApValue(softApConf.securityType)
		return NetworkDetails(ssid, password, securityType)
	} else {
		@Suppress("DEPRECATION")
		val conf = reservation.wifiConfiguration ?: return null
		val ssid = conf.SSID ?: return null
		val password = conf.preSharedKey ?: return null
		// This path cannot report a security type.
		return NetworkDetails(ssid, password, SecurityType.UNKNOWN)
	}
}

fun extractSoftApSsid(softApConf: SoftApConfiguration): String? {
	var ssid: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		// The string form may come wrapped in quotes, e.g. "\"Net\"" becomes Net; unquoted values
		// pass unchanged.
		softApConf.wifiSsid?.toString()?.removeSurrounding("\"")
	} else {
		softApConf.ssid
	}
	// Placeholder values count as no SSID.
	if (ssid == "<unknown ssid>" || ssid == "*" || ssid == "") {
		ssid = null
	}
	return ssid
}
