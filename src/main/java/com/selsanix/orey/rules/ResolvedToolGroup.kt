package com.selsanix.orey.rules

import org.bukkit.inventory.ItemStack

/**
 * A [com.selsanix.orey.config.ToolGroup] whose matchers have been resolved to items. A tool is held if [matches] returns true for the ItemStack in the hand.
 */
class ResolvedToolGroup(
    val name: String,
    val chanceMultiplier: Double,
    val amountBonus: Int,
    val matches: (ItemStack?) -> Boolean,
)
