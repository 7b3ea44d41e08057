/*
 * Registers four player-only subcommands: two flip the player's UUID in the OreyPlayers disabled
 * or debugging sets, one reports the targeted block's regions, rule and placed-block flags, and
 * one rolls that block's drop table repeatedly. Each command fetches its services with get from
 * the DI command context at run time. Inspect and simulate both need a block within 8 blocks of
 * the player's view and stop with an error otherwise.
 */
package com.selsanix.orey

import com.selsanix.idofront.commands.brigadier.IdoCommand
import com.selsanix.idofront.features.DICommandContext
import com.selsanix.idofront.messaging.error
import com.selsanix.idofront.messaging.info
import com.selsanix.idofront.messaging.success
import com.selsanix.orey.items.BlockKeys
import com.selsanix.orey.rules.DropRoller
import com.selsanix.orey.rules.RuleRegistry
import com.selsanix.orey.tracking.PlacedBlockTracker
import com.mojang.brigadier.arguments.IntegerArgumentType

context(DICommandContext)
fun IdoCommand.oreyCommands() {
	"toggle" {
		permission = "orey.toggle"
		executes.asPlayer {
			val players = get<OreyPlayers>()
			// add returns true only when the UUID was absent, so one call both tests and toggles;
			// on false the else branch removes it instead.
			if (players.disabled.add(player.uniqueId)) {
				player.error("Hidden ore rolls disabled for you")
			} else {
				players.disabled.remove(player.uniqueId)
				player.success("Hidden ore rolls enabled for you")
			}
		}
	}
	"debug" {
		permission = "orey.admin"
		executes.asPlayer {
			val players = get<OreyPlayers>()
			if (players.debugging.add(player.uniqueId)) {
				player.success("Orey debug messages enabled")
			} else {
				players.debugging.remove(player.uniqueId)
				player.info("Orey debug messages disabled")
			}
		}
	}
	"inspect" {
		permission = "orey.admin"
		executes.asPlayer {
			val block = player.getTargetBlockExact(8)
			if (block == null) {
				player.error("Look at a block within 8 blocks")
				return@asPlayer
			}
			val registry = get<RuleRegistry>()
			val tracker = get<PlacedBlockTracker>()
			val key = BlockKeys.of(block)
			// Candidates are fetched once and reused for the rule lookup, so the printed regions
			// and the chosen rule come from the same result.
			val candidates = registry.candidates(block.location)
			val rule = registry.ruleFor(candidates, key)

			player.info("Block $key at ${block.x} ${block.y} ${block.z}")
			player.info("Regions: ${candidates.joinToString { "${it::class.simpleName}:${it.name}" }}")
			player.info(
				if (rule != null)
					"Rule: ${rule.region.name} -> table ${rule.tableName} (${rule.table.mode}, ${rule.table.drops.size} drops)"
				else "Rule: none"
			)
			player.info("Player placed: ${tracker.isFlagged(block)}, chunk sections with flags: ${tracker.flaggedSections(block.chunk)}")
		}
	}
	"simulate" {
		permission = "orey.admin"
		executes.asPlayer().args(
			"breaks" to IntegerArgumentType.integer(1, 100_000),
		) { breaks ->
			val block = player.getTargetBlockExact(8)
			if (block == null) {
				player.error("Look at a block within 8 blocks")
				return@args
			}
			val registry = get<RuleRegistry>()
			val rule = registry.ruleFor(block.location, BlockKeys.of(block))
			if (rule == null) {
				player.error("No rule for that block here")
				return@args
			}
			val roller = DropRoller(registry.tools)
			val tool = player.inventory.itemInMainHand

			// Per drop index: how many rolls won it, and the total amount dropped
			val hits = HashMap<Int, Int>()
			val amounts = HashMap<Int, Long>()
			repeat(breaks) {
				for (result in roller.roll(rule.table, tool, block.y)) {
					val index = rule.table.drops.indexOf(result.drop)
					// merge seeds a missing key with the given value and otherwise adds, so wins
					// with amounts 2, 1 and 3 for index 0 leave hits[0]=3 and amounts[0]=6.
					hits.merge(index, 1, Int::plus)
					amounts.merge(index, result.amount.toLong(), Long::plus)
				}
			}

			player.info("${rule.tableName} over $breaks breaks with your main hand:")
			rule.table.drops.forEachIndexed { index, drop ->
				val item = drop.allItems.firstOrNull()
				// The label falls back from the first item's material key to its prefab, then to
				// the joined furniture entries.
				val name = item?.type?.key?.toString() ?: item?.prefab ?: drop.furniture.joinToString()
				val wins = hits[index] ?: 0
				// Integer division: 1000 breaks with 3 wins prints every ~333 breaks; zero wins is
				// caught first to avoid dividing by zero.
				val rate = if (wins == 0) "never" else "every ~${breaks / wins} breaks"
				player.info("  $name: $wins wins ($rate), ${amounts[index] ?: 0} total")
			}
		}
	}
}
