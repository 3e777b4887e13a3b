// Stand-in for the Wi-Fi device: grants the soft AP configuration set, or fails with failureReason.
package co.jaldeno.localonlyhotspot

import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.LocalOnlyHotspotCallback
import android.os.Handler
import android.os.Looper

import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowWifiManager

@Implements(WifiManager::class)
class ShadowHotspotWifiManager : ShadowWifiManager() {
	@RealObject
	private lateinit var wifiManager: WifiManager
	var failureReason: Int? = null
	private var running: Pair<LocalOnlyHotspotCallback, Handler>? = null

	/**
	 * This stub makes no permission check, unlike Android, which throws SecurityException when the
	 * caller lacks the required permissions.
	 */
	@Implementation
	protected fun startLocalOnlyHotspot(callback: LocalOnlyHotspotCallback, handler: Handler?) {
		val on = handler ?: Handler(Looper.getMainLooper())
		val reason = failureReason
		if (reason == null) running = callback to on
		on.post {
			if (reason != null) callback.onFailed(reason)
			else callback.onStarted(wifiManager.LocalOnlyHotspotReservation(wifiManager.softApConfiguration))
		}
	}

	@Implementation
	protected fun stopLocalOnlyHotspot() {
		running = null
	}

	fun stopByDevice() {
		running?.let { (callback, on) -> on.post { callback.onStopped() } }
		running = null
	}
}
