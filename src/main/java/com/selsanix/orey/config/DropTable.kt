/*
 * Serializable drop config pairing a mode, weighted unless set, with a drop list that defaults to
 * empty.
 */
package com.selsanix.orey.config

import kotlinx.serialization.Serializable

@Serializable
data class DropTable(
    val mode: DropMode = DropMode.WEIGHTED,
    val drops: List<Drop> = emptyList()
)
