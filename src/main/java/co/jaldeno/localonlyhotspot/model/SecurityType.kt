package co.jaldeno.localonlyhotspot.model

/** In the order of SoftApConfiguration's SECURITY_TYPE_* values, 0 to 5. */
enum class SecurityType {
    OPEN, WPA2_PSK, WPA3_SAE_TRANSITION, WPA3_SAE, WPA3_OWE_TRANSITION, WPA3_OWE, UNKNOWN;

    val value get() = name

    companion object {
        fun fromSoftApValue(softApValue: Int) = entries.getOrElse(softApValue) { UNKNOWN }
    }
}
