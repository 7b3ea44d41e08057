package com.selsanix.orey.rules

import com.selsanix.orey.config.Drop

/** One result of a roll: a picked drop, how many of its item to grant, and the tool group that boosted it (null = base roll). */
class RollResult(
    val drop: Drop,
    val amount: Int,
    val tool: ResolvedToolGroup?,
)
