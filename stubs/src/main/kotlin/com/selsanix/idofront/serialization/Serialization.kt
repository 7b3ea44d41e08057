// Stand-in for the maker's idofront library (com.selsanix.idofront.serialization): items and ranges in config files.
package com.selsanix.idofront.serialization

import com.selsanix.idofront.services.SerializableItemStackService
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.inventory.ItemStack

/** An item by material or by `ns:id` prefab, resolved through the provider registered for `ns`. */
@Serializable
data class BaseSerializableItemStack(
    @Serializable(MaterialSerializer::class) val type: Material? = null,
    val amount: Int? = null,
    val prefab: String? = null,
) {
    fun toItemStackOrNull(): ItemStack? {
        val item = ItemStack(type ?: Material.AIR)
        if (prefab != null) {
            val (prefix, id) = prefab.split(":", limit = 2).takeIf { it.size == 2 } ?: return null
            val provider = Bukkit.getServer().servicesManager.load(SerializableItemStackService::class.java)?.getProvider(prefix)
            if (provider == null || !provider(item, id)) return null
        } else if (type == null) return null
        amount?.let { item.amount = it }
        return item
    }
}

class SerializableItemStackSerializer : KSerializer<BaseSerializableItemStack> by BaseSerializableItemStack.serializer()

private object MaterialSerializer : KSerializer<Material> {
    override val descriptor = PrimitiveSerialDescriptor("Material", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): Material = decoder.decodeString().let {
        Material.matchMaterial(it) ?: throw SerializationException("Unknown material '$it'")
    }
    override fun serialize(encoder: Encoder, value: Material) = encoder.encodeString(value.key.toString())
}

/** `"2"` or `"1..3"`, negatives too. */
object IntRangeSerializer : KSerializer<IntRange> {
    private val RANGE = Regex("""(-?\d+)(?:\.\.(-?\d+))?""")
    override val descriptor = PrimitiveSerialDescriptor("IntRange", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): IntRange {
        val text = decoder.decodeString().trim()
        val match = RANGE.matchEntire(text) ?: throw SerializationException("'$text' is not a number or a range like 1..3")
        val first = match.groupValues[1].toInt()
        return first..(match.groupValues[2].ifEmpty { null }?.toInt() ?: first)
    }
    override fun serialize(encoder: Encoder, value: IntRange) = encoder.encodeString("${value.first}..${value.last}")
}
