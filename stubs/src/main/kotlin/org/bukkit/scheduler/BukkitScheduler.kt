// Stand-in for the Paper server API (org.bukkit.scheduler): tasks that run on the next tick.
package org.bukkit.scheduler

import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin

class BukkitScheduler {
    private val queue = ArrayDeque<Runnable>()

    fun runTask(plugin: Plugin, task: Runnable) {
        queue += task
    }

    /** Runs the tasks queued before this tick; those they queue wait for the next. */
    fun tick() = repeat(queue.size) {
        try {
            queue.removeFirst().run()
        } catch (e: Exception) {
            Bukkit.getServer().log("[ERROR] A task threw $e")
        }
    }
}
