/*
 * Wires the orey module: a rule registry built from the config and a placed-block tracker are
 * shared singletons, a drop roller and a block placer are derived from them, and all of these feed
 * one break handler. That handler serves the vanilla break listener and, when Nexo is present, a
 * Nexo break listener. The same tracker is also fed by a placement listener. The main command is
 * attached last.
 */
package com.selsanix.orey

import com.selsanix.dependencies.get
import com.selsanix.dependencies.module
import com.selsanix.dependencies.single
import com.selsanix.idofront.features.listeners
import com.selsanix.idofront.features.mainCommand
import com.selsanix.idofront.messaging.ComponentLogger
import com.selsanix.orey.config.OreyConfig
import com.selsanix.orey.items.BlockKeys
import com.selsanix.orey.items.NexoItemProvider
import com.selsanix.orey.listener.BreakHandler
import com.selsanix.orey.listener.BreakListener
import com.selsanix.orey.listener.NexoBreakListener
import com.selsanix.orey.placement.BlockPlacer
import com.selsanix.orey.region.RegionResolver
import com.selsanix.orey.rules.DropRoller
import com.selsanix.orey.rules.RuleRegistry
import com.selsanix.orey.tracking.PlacedBlockListener
import com.selsanix.orey.tracking.PlacedBlockTracker
import org.bukkit.plugin.Plugin

val oreyFeature = module("orey") {
    // Nexo items are registered only when Nexo is available, ahead of building the rule registry.
    if (BlockKeys.nexoAvailable) NexoItemProvider.register()

    val registry by single<RuleRegistry> {
        RuleRegistry.build(
            get<OreyConfig>(),
            RegionResolver(),
            get<ComponentLogger>(),
        )
    }
    val tracker by single<PlacedBlockTracker> {
        PlacedBlockTracker(get<Plugin>())
    }
    // The roller takes the registry's tools, so the registry is resolved here, before the handler
    // is built.
    val roller = DropRoller(registry.tools)
    val placer = BlockPlacer(tracker)
    val handler = BreakHandler(
        get<Plugin>(),
        // Config is looked up on every call so reloads are picked up
        config = { get<OreyConfig>() },
        registry = registry,
        roller = roller,
        placer = placer,
        tracker = tracker,
        players = get<OreyPlayers>(),
        logger = get<ComponentLogger>(),
    )

    listeners(
        PlacedBlockListener(get<Plugin>(), tracker),
        BreakListener(handler),
    )

    if (BlockKeys.nexoAvailable) {
        listeners(NexoBreakListener(handler))
    }
}.mainCommand { oreyCommands() }
