// Stand-in for the Nexo plug-in's API (com.nexomc.nexo.api): custom items, blocks and furniture that the console defines.
package com.nexomc.nexo.api

import com.nexomc.nexo.api.events.custom_block.NexoBlockBreakEvent
import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.utils.drops.Drop
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.block.BlockFace
import org.bukkit.block.data.BlockData
import org.bukkit.entity.Entity
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

class ItemBuilder(private val id: String, private val material: Material) {
    fun build() = ItemStack(material).apply {
        itemMeta.displayName = Component.text(id)
        itemMeta.persistentDataContainer.set(NexoItems.ID, PersistentDataType.STRING, id)
    }
}

object NexoItems {
    internal val ID = NamespacedKey("nexo", "id")
    private val items = HashMap<String, Material>()

    internal fun define(id: String, material: Material) {
        items[id] = material
    }

    /** The id kept in the item's data, or null for an item that is not Nexo's. */
    @JvmStatic fun idFromItem(item: ItemStack): String? = item.itemMeta.persistentDataContainer.get(ID, PersistentDataType.STRING)

    @JvmStatic fun itemFromId(id: String): ItemBuilder? = items[id]?.let { ItemBuilder(id, it) }
}

/** Custom blocks, each a block state of its own; breaking one fires [NexoBlockBreakEvent]. */
object NexoBlocks : Listener {
    private val blocks = HashMap<String, BlockData>()

    internal fun define(id: String, material: Material) {
        blocks[id] = BlockData(material, "nexo:$id")
    }

    @JvmStatic fun isCustomBlock(id: String) = id in blocks

    @JvmStatic fun customBlockMechanic(data: BlockData) =
        blocks.entries.find { it.value == data }?.let { CustomBlockMechanic(it.key) }

    @JvmStatic fun blockData(id: String): BlockData? = blocks[id]

    @JvmStatic fun place(id: String, location: Location) {
        location.block.setBlockData(blocks[id] ?: return)
    }

    /** Replaces the vanilla drop by the event's drop, or cancels the break with the event. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onBreak(event: BlockBreakEvent) {
        val mechanic = customBlockMechanic(event.block.blockData) ?: return
        val drop = Drop(listOfNotNull(NexoItems.itemFromId(mechanic.itemID)?.build()))
        val nexoEvent = NexoBlockBreakEvent(event.player, event.block, mechanic, drop)
        if (!nexoEvent.callEvent()) {
            event.isCancelled = true
            return
        }
        event.isDropItems = false
        nexoEvent.drop.items.forEach { event.block.world.dropItem(event.block.location.toCenterLocation(), it) }
    }
}

object NexoFurniture {
    private val furniture = HashSet<String>()

    internal fun define(id: String) {
        furniture += id
    }

    @JvmStatic fun isFurniture(id: String) = id in furniture

    /** Places the furniture, or gives null for an unknown id. */
    @JvmStatic fun place(id: String, location: Location, yaw: Float, face: BlockFace): Entity? {
        if (id !in furniture) return null
        Bukkit.getServer().log("Placed furniture $id at $location facing $face")
        return Entity(location)
    }
}
