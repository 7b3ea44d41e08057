/*
 * Holds one configured drop as a serializable record whose item and items lists share a serializer
 * and are merged by allItems.
 */
package com.selsanix.orey.config

import com.selsanix.idofront.serialization.BaseSerializableItemStack
import com.selsanix.idofront.serialization.IntRangeSerializer
import kotlinx.serialization.Serializable

/**
 * Only chance has no default, so decoding requires it.
 */
@Serializable
data class Drop(
    @Serializable(ItemsSerializer::class) val item: List<BaseSerializableItemStack> = listOf(),
    @Serializable(ItemsSerializer::class) val items: List<BaseSerializableItemStack> = listOf(),
    @Serializable(StringsSerializer::class) val furniture: List<String> = listOf(),
    val chance: Double,
    @Serializable(IntRangeSerializer::class) val amount: IntRange = 1..1,
    @Serializable(IntRangeSerializer::class) val y: IntRange? = null,
    val place: Boolean = false,
    @Serializable(StringsSerializer::class) val tools: List<String> = listOf(),
    val xp: XpDrop? = null,
    val message: String? = null,
) {
    /**
     * Built anew on each access, with item entries first: item [A] and items [B, C] give [A, B,
     * C].
     */
    val allItems: List<BaseSerializableItemStack>
        get() = item + items
}
