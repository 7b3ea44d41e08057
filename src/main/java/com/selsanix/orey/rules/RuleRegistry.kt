package com.selsanix.orey.rules

import com.selsanix.idofront.messaging.ComponentLogger
import com.selsanix.orey.config.BlockRule
import com.selsanix.orey.config.Drop
import com.selsanix.orey.config.DropMode
import com.selsanix.orey.config.OreyConfig
import com.selsanix.orey.items.BlockKeys
import com.selsanix.orey.region.RegionKey
import com.selsanix.orey.region.RegionResolver
import com.nexomc.nexo.api.NexoFurniture
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack

/**
 * The compiled, immutable form of the config: everything resolved to keys and matchers once.
 *
 * Candidate regions come best-first from the [RegionResolver]; the first region with a rule for
 * the broken block wins.
 */
class RuleRegistry(
    private val rules: Map<RegionKey, Map<NamespacedKey, ResolvedRule>>,
    val tools: Map<String, ResolvedToolGroup>,
    private val resolver: RegionResolver,
) {
    /** Every block type with a rule in some region. */
    val blocks: Set<NamespacedKey> = rules.values.flatMapTo(HashSet()) { it.keys }

    /** Best-first candidate regions at [location]. */
    fun candidates(location: Location): List<RegionKey> = resolver.candidates(location)

    /** The winning rule for [block] at [location], or null when no candidate region has a rule for it. */
    fun ruleFor(location: Location, block: NamespacedKey): ResolvedRule? =
        ruleFor(candidates(location), block)

    /** Same as [ruleFor] for callers already holding the candidate list. */
    fun ruleFor(candidates: List<RegionKey>, block: NamespacedKey): ResolvedRule? {
        // Regions are tried in the resolver's best-first order, and a region without a rule for
        // this block falls through to the next, so a broad world rule still applies inside a
        // section that only covers other blocks.
        for (region in candidates) rules[region]?.get(block)?.let { return it }
        return null
    }

    companion object {
        /**
         * Validates [config] and compiles it against [resolver]. Unknown tables, blocks and tool items are an
         * [IllegalStateException], invalid drops an [IllegalArgumentException]; overfull weighted tables and
         * duplicate blocks in a region are logged as warnings.
         *
         * [parseBlock] and [parseTool] default to the real resolvers.
         */
        fun build(
            config: OreyConfig,
            resolver: RegionResolver,
            logger: ComponentLogger,
            parseBlock: (String) -> NamespacedKey? = BlockKeys::parse,
            parseTool: (String) -> ((ItemStack?) -> Boolean)? = ToolMatcher::parse,
        ): RuleRegistry {
            // Tool groups are resolved before the tables are validated, because validate checks
            // each drop's tool names against this map.
            val tools = config.tools.mapValues { (name, group) ->
                val matchers = group.items.map {
                    parseTool(it) ?: error("Tool group '$name' lists unknown item or tag '$it'")
                }
                ResolvedToolGroup(name, group.chanceMultiplier, group.amountBonus, ToolMatcher.any(matchers))
            }

            // Every table is validated, including tables that no region references.
            for ((name, table) in config.tables) {
                for (drop in table.drops) validate(name, drop, tools)
                if (table.mode == DropMode.WEIGHTED) {
                    // For example, chances of 0.6 and 0.5 sum to 1.1. This only logs a warning and
                    // the build goes on.
                    val total = table.drops.sumOf { it.chance }
                    if (total > 1.0) logger.w("Table '$name' is WEIGHTED but its chances sum to $total, drops past 1.0 can never be picked")
                }
            }

            // Lookup priority comes from the candidate order in ruleFor, not from the order of
            // this concatenation.
            val compiled = buildIndex(config, parseBlock, logger, config.regions.sections, RegionKey::Section) +
                    buildIndex(config, parseBlock, logger, config.regions.layers, RegionKey::Layer) +
                    buildIndex(config, parseBlock, logger, config.regions.worlds, RegionKey::World)

            return RuleRegistry(compiled.toMap(), tools, resolver)
        }

        private fun validate(table: String, drop: Drop, tools: Map<String, ResolvedToolGroup>) {
            // require throws IllegalArgumentException, so drop problems differ from the
            // IllegalStateException raised for unknown names.
            fun check(cond: Boolean, msg: () -> String) = require(cond) { "Table '$table': ${msg()}" }
            for (tool in drop.tools) check(tool in tools) { "unknown tool group '$tool'" }
            check(drop.allItems.isNotEmpty() || drop.furniture.isNotEmpty()) { "a drop has neither items nor furniture" }
            check(drop.chance in 0.0..1.0) { "chance ${drop.chance} is not between 0 and 1" }
            // An amount of 0..2 is rejected because it could yield nothing, and 3..1 is rejected
            // because it is empty.
            check(!drop.amount.isEmpty() && drop.amount.first >= 1) { "amount ${drop.amount} is empty or below 1" }
            drop.y?.let { check(!it.isEmpty()) { "y range $it is empty" } }
            drop.xp?.let { xp ->
                check(xp.chance in 0.0..1.0) { "xp chance ${xp.chance} is not between 0 and 1" }
                // Unlike the item amount, the xp amount may start at 0.
                check(!xp.amount.isEmpty()) { "xp amount ${xp.amount} is empty" }
            }
            if (drop.place) {
                for (item in drop.allItems) {
                    // Items without a type skip the placeable check.
                    item.type?.let { type ->
                        check(type.isBlock && !type.isAir) { "'$type' is not a block, it cannot be placed" }
                    }
                }
            }
            // Furniture ids can only be checked when Nexo is available.
            if (BlockKeys.nexoAvailable) {
                for (id in drop.furniture) {
                    check(NexoFurniture.isFurniture(id)) { "Nexo has no furniture '$id'" }
                }
            }
        }

        private fun buildIndex(
            config: OreyConfig,
            parseBlock: (String) -> NamespacedKey?,
            logger: ComponentLogger,
            entries: Map<String, List<BlockRule>>,
            key: (String) -> RegionKey,
        ): List<Pair<RegionKey, Map<NamespacedKey, ResolvedRule>>> = entries.map { (name, rules) ->
            val region = key(name)
            val index = mutableMapOf<NamespacedKey, ResolvedRule>()
            // All rules are built first, so an unknown table or block fails the build even when
            // the rule would lose as a duplicate.
            for (rule in rules.map { buildRule(config, parseBlock, region, it) }) {
                for (block in rule.blocks) {
                    // first rule for a block wins
                    if (index.putIfAbsent(block, rule) != null) {
                        logger.w("Region ${region.name} lists block $block twice, keeping the first rule")
                    }
                }
            }
            region to index
        }

        private fun buildRule(
            config: OreyConfig,
            parseBlock: (String) -> NamespacedKey?,
            region: RegionKey,
            rule: BlockRule,
        ): ResolvedRule {
            val table = config.tables[rule.table] ?: error("Region ${region.name} references unknown table '${rule.table}'")
            val blocks = rule.allBlocks.map { parseBlock(it) ?: error("Region ${region.name} lists unknown block '$it'") }
            // placeInto may be empty, but blocks may not.
            require(blocks.isNotEmpty()) { "Region ${region.name} has a rule for table '${rule.table}' without any blocks" }
            val placeInto = rule.placeInto.map { parseBlock(it) ?: error("Region ${region.name} lists unknown placeInto block '$it'") }
            // toSet drops repeats within one rule, so a block listed twice in the same rule does
            // not trigger the duplicate warning.
            return ResolvedRule(region, blocks.toSet(), placeInto.toSet(), rule.table, table)
        }
    }
}
