package com.selsanix.orey.listener

import org.bukkit.NamespacedKey
import org.bukkit.block.Block
import org.bukkit.entity.Player

/**
 * A block break by [player], with hooks to suppress its drops, add experience and check whether
 * the break still stands.
 */
internal class Break(
    val player: Player,
    val block: Block,
    val key: NamespacedKey,
    val suppressDrop: () -> Unit,
    val addXp: (Int) -> Unit,
    val stillBroken: () -> Boolean,
)
