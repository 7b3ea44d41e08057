package com.selsanix.orey.config

import kotlinx.serialization.Serializable

/**
 * Rolls [table] when one of the listed blocks is broken in the rule's region. Placed drops may go
 * into the listed blocks and into [placeInto].
 */
@Serializable
data class BlockRule(
    val table: String,
    @Serializable(StringsSerializer::class) val block: List<String> = listOf(),
    @Serializable(StringsSerializer::class) val blocks: List<String> = listOf(),
    @Serializable(StringsSerializer::class) val placeInto: List<String> = listOf(),
) {
    /**
     * Either key works, as for a drop's items.
     */
    val allBlocks: List<String>
        get() = block + blocks
}
