/*
 * Maps LocalOnlyHotspotCallback failure reasons to error codes, and any unknown reason to
 * UNLIKELY; HotspotException uses a code's name as its CodedException code.
 */
package co.jaldeno.localonlyhotspot

import android.net.wifi.WifiManager.LocalOnlyHotspotCallback.*

import expo.modules.kotlin.exception.CodedException

enum class HotspotErrorCode {
	UNSUPPORTED, NO_WIFI_MANAGER, NO_NETWORK_DETAILS, ALREADY_STOPPED, UNLIKELY,
	NO_CHANNEL, GENERIC, INCOMPATIBLE_MODE, TETHERING_DISALLOWED;

	companion object {
		fun fromLohsFailureReason(reason: Int) = when (reason) {
			ERROR_NO_CHANNEL -> NO_CHANNEL
			ERROR_GENERIC -> GENERIC
			ERROR_INCOMPATIBLE_MODE -> INCOMPATIBLE_MODE
			ERROR_TETHERING_DISALLOWED -> TETHERING_DISALLOWED
			else -> UNLIKELY
		}
	}
}

/**
 * The message is the lowercased name with underscores as spaces: NO_CHANNEL gives "no channel".
 */
class HotspotException(code: HotspotErrorCode, cause: Throwable? = null) :
	CodedException(code.name, code.name.lowercase().replace('_', ' '), cause)
