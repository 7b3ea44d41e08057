// Stand-in for the maker's dependency-injection library (com.selsanix.dependencies): contexts of singles, modules and the scope that loads them.
package com.selsanix.dependencies

import org.bukkit.Bukkit
import kotlin.reflect.KType
import kotlin.reflect.typeOf

interface DI {
    val di: DIContext
}

/** Builds a root context. */
fun DI(block: DIContext.() -> Unit): DIContext = DIContext(null).apply(block)

/** Providers by type; lookups that miss go on to the parent. Closing runs the close actions, last first. */
class DIContext(private val parent: DIContext?) {
    private val providers = HashMap<KType, () -> Any?>()
    private val closeActions = mutableListOf<() -> Unit>()
    internal val moduleScope: Scope by lazy { Scope(this) }
    internal val root: DIContext get() = parent?.root ?: this

    fun provide(type: KType, provider: () -> Any?) {
        providers[type] = provider
    }

    fun find(type: KType): (() -> Any?)? = providers[type] ?: parent?.find(type)

    fun onClose(action: () -> Unit) {
        closeActions += action
    }

    /** Unloads every module (at the root), then runs the close actions. */
    fun close() {
        if (parent == null) moduleScope.unloadAll()
        closeActions.asReversed().forEach { it() }
        closeActions.clear()
    }
}

/** Registers a lazily created [T]; the returned [Lazy] works as a delegate. */
inline fun <reified T> DIContext.single(noinline factory: DIContext.() -> T): Lazy<T> =
    lazy { factory() }.also { provide(typeOf<T>()) { it.value } }

inline fun <reified T> DIContext.get(): T =
    (find(typeOf<T>()) ?: error("Nothing of type ${typeOf<T>()} is registered"))() as T

inline fun <reified T> DIContext.getLazy(): Lazy<T> = lazy { get<T>() }

/** A named part of a plug-in whose body runs when it is loaded, in a child context of its own. */
class Module(val name: String, val load: DIContext.() -> Unit)

fun module(name: String, load: DIContext.() -> Unit) = Module(name, load)

val DI.scope: Scope get() = di.root.moduleScope

/** The modules asked for, in order, and the child contexts of those that loaded. */
class Scope(internal val context: DIContext) {
    internal val modules = mutableListOf<Module>()
    internal val loaded = LinkedHashMap<Module, DIContext>()
    val contexts: Collection<DIContext> get() = loaded.values

    fun unloadAll() {
        loaded.values.reversed().forEach { it.close() }
        loaded.clear()
    }

    /** Unloads every module, then loads each one asked for again. */
    fun reload() {
        unloadAll()
        modules.toList().forEach(::loadCatching)
    }
}

/** Loads [module]; one that throws is logged and remembered, so a reload tries it again. */
fun Scope.loadCatching(module: Module) {
    if (module !in modules) modules += module
    val child = DIContext(context)
    try {
        module.load(child)
        loaded[module] = child
    } catch (e: Exception) {
        child.close()
        Bukkit.getServer().log("[ERROR] Module ${module.name} failed to load: ${e.message}")
    }
}
