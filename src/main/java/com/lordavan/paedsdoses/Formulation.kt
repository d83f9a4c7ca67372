package com.lordavan.paedsdoses

/** One formulation of a drug (concentration). */
data class Formulation(
    val label: String,   // "24 mg/10 ml (Elixir)"
    val mg: Double?,     // e.g. 24.0, null if not given
    val ml: Double?      // e.g. 10.0, null if not given
) {
    /** mg per ml for this formulation, only if both parts exist and ml > 0. */
    val concentration: Double?
        get() = if (mg != null && ml != null && ml > 0) mg / ml else null
}
