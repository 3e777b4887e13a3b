/*
 * Holds a network's SSID, passphrase and security type, and copies them into a Bundle under fixed
 * string keys.
 */
package co.jaldeno.localonlyhotspot.model

import android.os.Bundle
import androidx.core.os.bundleOf

data class NetworkDetails(
    val ssid: String,
    val passphrase: String,
    val securityType: SecurityType
) {
    fun toBundle(): Bundle {
        // The security type is stored as its value, not as the SecurityType itself.
        return bundleOf(
            "ssid" to ssid,
            "passphrase" to passphrase,
            "securityType" to securityType.value
        )
    }
}
