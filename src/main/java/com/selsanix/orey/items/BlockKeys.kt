package com.selsanix.orey.items

import com.selsanix.idofront.plugin.Plugins
import com.nexomc.nexo.api.NexoBlocks
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.block.Block
import org.bukkit.block.data.BlockData
import org.bukkit.inventory.ItemStack

/**
 * Resolves a [NamespacedKey] identifying a block: the Nexo item id for custom blocks (`nexo`
 * namespace) or the vanilla [Material] key otherwise.
 *
 * Nexo's API is only touched when the Nexo plugin is enabled, so this stays safe on servers
 * without Nexo. Custom blocks are identified through [NexoBlocks.customBlockMechanic] on the
 * block's [BlockData].
 */
object BlockKeys {
    const val NEXO_NAMESPACE = "nexo"
    /**
     * Checked once on first use and cached, so enabling Nexo later is not seen.
     */
    val nexoAvailable by lazy { Plugins.isEnabled("Nexo") }

    /**
     * Parses [text] into a block [NamespacedKey]: `nexo:<id>` for a Nexo custom block, or any vanilla
     * block id (`minecraft:stone`) / bare block name (`stone`), resolved via [Material.matchMaterial].
     * Returns `null` when [text] is neither a known Nexo custom block (with Nexo enabled) nor a
     * vanilla block.
     */
    fun parse(text: String): NamespacedKey? {
        // Lowercased first, so `STONE` parses as `minecraft:stone`; a bare name gets the
        // `minecraft` namespace and malformed text yields null.
        val key = NamespacedKey.fromString(text.lowercase()) ?: return null
        // A `nexo` key never falls back to vanilla; the availability check short-circuits before
        // Nexo's API is called.
        if (key.namespace == NEXO_NAMESPACE) return key.takeIf { nexoAvailable && NexoBlocks.isCustomBlock(key.key) }
        val material = Material.matchMaterial(key.toString()) ?: return null
        // Non-block materials such as plain items are rejected.
        return material.takeIf { it.isBlock }?.key
    }

    fun of(block: Block): NamespacedKey = of(block.blockData)

    /**
     * The Nexo key wins; only block data with no custom-block mechanic falls back to its material
     * key.
     */
    fun of(data: BlockData): NamespacedKey = nexoKey(data) ?: data.material.key

    /** The Nexo block id behind [key], or `null` for a non-Nexo (vanilla) key. Does not use Nexo's API. */
    fun nexoId(key: NamespacedKey): String? = key.key.takeIf { key.namespace == NEXO_NAMESPACE }

    /**
     * The `nexo:<id>` key of the Nexo custom block placed as [data], or null. Requires Nexo's API, so
     * it is only consulted when the plugin is present.
     */
    fun nexoKey(data: BlockData): NamespacedKey? {
        if (!nexoAvailable) return null
        val mechanic = NexoBlocks.customBlockMechanic(data) ?: return null
        // A mechanic without an item id is treated as vanilla.
        val id = mechanic.itemID ?: return null
        return NamespacedKey(NEXO_NAMESPACE, id)
    }

    /**
     * The Nexo item id of [item] if it is a registered Nexo custom block, or null for a non-Nexo or
     * non-block item. Guarded on Nexo presence so servers without Nexo never touch its API.
     */
    fun nexoBlockId(item: ItemStack): String? {
        if (!nexoAvailable) return null
        val id = NexoItems.idFromItem(item) ?: return null
        // Nexo items that are not custom blocks give null.
        return id.takeIf(NexoBlocks::isCustomBlock)
    }

    /**
     * The [BlockData] placed for [item]: the Nexo custom block when the item is one, otherwise the
     * vanilla block of the item's material, or null for a non-block, non-Nexo-block item.
     */
    fun placeableData(item: ItemStack): BlockData? =
        nexoBlockId(item)?.let(NexoBlocks::blockData)
            ?: item.type.takeIf { it.isBlock && !it.isAir }?.createBlockData()
}
