/*
 * Names the four module events and sends them through Module.sendEvent: network details as a
 * bundle on start, the error's code and message on failure to start, and no body for stopped or
 * cancelled.
 */
package co.jaldeno.localonlyhotspot

import androidx.core.os.bundleOf

import co.jaldeno.localonlyhotspot.model.NetworkDetails

import expo.modules.kotlin.modules.Module

object HotspotModuleEventName {
	const val STARTED = "onStarted"
	const val STOPPED = "onStopped"
	const val CANCELLED = "onCancelled"
	const val FAILED_TO_START = "onFailedToStart"
	val names = arrayOf(STARTED, STOPPED, CANCELLED, FAILED_TO_START)
}

object HotspotModuleEvent {
	fun sendStarted(module: Module, details: NetworkDetails) =
		module.sendEvent(HotspotModuleEventName.STARTED, details.toBundle())

	fun sendStopped(module: Module) = module.sendEvent(HotspotModuleEventName.STOPPED)

	fun sendCancelled(module: Module) = module.sendEvent(HotspotModuleEventName.CANCELLED)

	/**
	 * err.message is never null here, because HotspotException always passes a message.
	 */
	fun sendFailedToStart(module: Module, err: HotspotException) = module.sendEvent(
		HotspotModuleEventName.FAILED_TO_START, bundleOf("code" to err.code, "message" to err.message)
	)
}
