/*
 * Holds serializable configuration whose every field has a default, so kotlinx.serialization fills
 * in any property missing from the input.
 */
package com.selsanix.orey.config

import kotlinx.serialization.Serializable

@Serializable
data class OreyConfig(
    val alerts: Alerts = Alerts(),
    val tools: Map<String, ToolGroup> = emptyMap(),
    val tables: Map<String, DropTable> = emptyMap(),
    val regions: Regions = Regions(),
) {
    @Serializable data class Alerts(
        val enabled: Boolean = true,
        val prefix: String = "<gold>You found a hidden vein!",
        val sound: FindSound? = null,
    )

    /**
     * Only key is required; volume and pitch default to 1.0, and Alerts holds no FindSound unless
     * one is configured.
     */
    @Serializable data class FindSound(
        val key: String,
        val volume: Float = 1.0f,
        val pitch: Float = 1.0f
    )
}
