/*
 * Drives the module through play, where each resolve, reject and event becomes one line, and
 * compares those lines. Each instance first sets up a WPA2 device network named Cafe; most tests
 * drop the leading module line, and the stop tests also drop start's two lines.
 */
package co.jaldeno.localonlyhotspot

import android.content.ContextWrapper
import android.net.wifi.WifiManager.LocalOnlyHotspotCallback.ERROR_NO_CHANNEL
import android.os.Build

import co.jaldeno.localonlyhotspot.HotspotErrorCode.*
import co.jaldeno.localonlyhotspot.model.SecurityType.*
import co.jaldeno.localonlyhotspot.model.SecurityType.Companion.fromSoftApValue

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class LocalOnlyHotspotModuleTest {
	private val network = "Bundle[{ssid=Cafe, securityType=WPA2_PSK, passphrase=secret123}]"

	init { device("Cafe", "secret123") }

	private fun rejected(code: HotspotErrorCode) = "rejected ${code.name} ${HotspotException(code).message}"

	@Test
	fun hostLoadsTheModuleItsConfigNames() = assertEquals(
		listOf("module LocalOnlyHotspotModule {SUPPORTED=true} [onStarted, onStopped, onCancelled, onFailedToStart]"),
		play()
	)

	@Test
	fun startResolvesWithTheNetworkAndSendsStarted() =
		assertEquals(listOf("resolved $network", "event onStarted $network"), play("start").drop(1))

	/**
	 * The second stop rejects ALREADY_STOPPED, and device-stop then adds nothing, since stop
	 * already cleared the running hotspot.
	 */
	@Test
	fun stopClosesTheHotspotOnce() = assertEquals(
		listOf("resolved", "event onCancelled", rejected(ALREADY_STOPPED)),
		play("start", "stop", "stop", "device-stop").drop(3)
	)

	/**
	 * After onStopped, stop finds nothing running and rejects ALREADY_STOPPED.
	 */
	@Test
	fun deviceStopSendsStoppedAndLeavesNothingToStop() =
		assertEquals(listOf("event onStopped", rejected(ALREADY_STOPPED)), play("start", "device-stop", "stop").drop(3))

	@Test
	fun deviceFailureRejectsWithItsCode() {
		device("Cafe", "secret123", ERROR_NO_CHANNEL)
		val event = "event onFailedToStart Bundle[{code=NO_CHANNEL, message=no channel}]"
		assertEquals(listOf(rejected(NO_CHANNEL), event), play("start").drop(1))
	}

	@Test
	fun reservationWithoutDetailsIsClosed() {
		// SDK 35 with no passphrase, SDK 35 with ssid "*", and SDK 29 with no passphrase each
		// reject NO_NETWORK_DETAILS and send onFailedToStart; device-stop then adds no line.
		for ((sdk, ssid, passphrase) in listOf(Triple(35, "Cafe", ""), Triple(35, "*", "secret123"), Triple(29, "Cafe", ""))) {
			setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
			device(ssid, passphrase)
			// Cuts off the failure event's bundle so that only its name is compared.
			val lines = play("start", "device-stop").drop(1).map { it.substringBefore(" Bundle") }
			assertEquals(listOf(rejected(NO_NETWORK_DETAILS), "event onFailedToStart"), lines)
		}
	}

	@Test
	fun securityTypeFollowsSoftApValues() = assertEquals(listOf(OPEN, WPA3_OWE, UNKNOWN), listOf(0, 5, 6).map(::fromSoftApValue))

	@Test
	fun startRejectsWhatItCannotRun() {
		// A null context gives NO_WIFI_MANAGER, and a ContextWrapper without a base gives
		// UNLIKELY; index 1 skips the module line.
		assertEquals(rejected(NO_WIFI_MANAGER), play("start", context = null)[1])
		assertEquals(rejected(UNLIKELY), play("start", context = ContextWrapper(null))[1])
		// SDK_INT stays N_MR1 (25) for the rest of this test, so start and stop both reject
		// UNSUPPORTED and SUPPORTED reads false.
		setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
		val lines = play("start", "stop")
		assertEquals(listOf(rejected(UNSUPPORTED), rejected(UNSUPPORTED)), lines.drop(1))
		assertEquals("{SUPPORTED=false}", lines[0].split(" ")[2])
	}
}
