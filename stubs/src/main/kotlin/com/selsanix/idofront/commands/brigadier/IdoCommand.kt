// Stand-in for the maker's idofront library (com.selsanix.idofront.commands.brigadier): a command with subcommands, permissions and arguments.
package com.selsanix.idofront.commands.brigadier

import com.mojang.brigadier.arguments.ArgumentType
import com.selsanix.idofront.messaging.error
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class IdoCommand(val name: String) {
    var permission: String? = null
    val executes = Executes()
    private val subcommands = LinkedHashMap<String, IdoCommand>()
    private var executor: ((CommandSender, List<String>) -> Unit)? = null

    operator fun String.invoke(build: IdoCommand.() -> Unit) {
        subcommands[this] = IdoCommand(this).apply(build)
    }

    /** Checks the permission, then runs the subcommand named by the first argument, else this command's own executor. */
    fun execute(sender: CommandSender, args: List<String>) {
        permission?.let { if (!sender.hasPermission(it)) return sender.error("You need the permission $it") }
        val subcommand = args.firstOrNull()?.let { subcommands[it.lowercase()] }
        val executor = executor
        when {
            subcommand != null -> subcommand.execute(sender, args.drop(1))
            executor != null -> executor(sender, args)
            else -> sender.error("Usage: /$name <${subcommands.keys.joinToString("|")}>")
        }
    }

    class PlayerExecution(val player: Player)

    inner class Executes {
        /** Runs for any sender. */
        operator fun invoke(run: (CommandSender) -> Unit) {
            executor = { sender, _ -> run(sender) }
        }

        fun asPlayer(run: PlayerExecution.() -> Unit) {
            executor = { sender, _ -> asPlayer(sender)?.run() }
        }

        fun asPlayer() = PlayerArguments()
    }

    inner class PlayerArguments {
        /** Runs with one argument parsed by its type; a missing or bad argument answers with an error. */
        fun <T> args(argument: Pair<String, ArgumentType<T>>, run: PlayerExecution.(T) -> Unit) {
            executor = executor@{ sender, args ->
                val execution = asPlayer(sender) ?: return@executor
                val text = args.singleOrNull() ?: return@executor sender.error("Usage: /$name <${argument.first}>")
                val value = try {
                    argument.second.parse(text)
                } catch (e: IllegalArgumentException) {
                    return@executor sender.error(e.message ?: "Invalid ${argument.first}")
                }
                execution.run(value)
            }
        }
    }

    private fun asPlayer(sender: CommandSender): PlayerExecution? {
        if (sender is Player) return PlayerExecution(sender)
        sender.error("Only players can run /$name")
        return null
    }
}
