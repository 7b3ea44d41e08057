package com.selsanix.orey.config

import kotlinx.serialization.Serializable

/**
 * Tools, by item, `#tag` or `nexo:` id, that multiply a drop's chance and add to its amount.
 */
@Serializable
data class ToolGroup(
    @Serializable(StringsSerializer::class) val items: List<String>,
    val chanceMultiplier: Double = 1.0,
    val amountBonus: Int = 0,
)
