package com.selsanix.orey.config

import com.selsanix.idofront.serialization.IntRangeSerializer
import kotlinx.serialization.Serializable

/**
 * Experience granted with a drop, rolled on its own.
 */
@Serializable
data class XpDrop(
    val chance: Double = 1.0,
    @Serializable(IntRangeSerializer::class) val amount: IntRange,
)
