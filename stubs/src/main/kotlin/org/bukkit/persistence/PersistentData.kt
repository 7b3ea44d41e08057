// Stand-in for the Paper server API (org.bukkit.persistence): keyed data kept on chunks and items.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

class PersistentDataType<T : Any> private constructor(val type: Class<T>) {
    companion object {
        @JvmField val BYTE_ARRAY = PersistentDataType(ByteArray::class.java)
        @JvmField val STRING = PersistentDataType(String::class.java)
    }
}

/** Values are copied in and out, as the server stores them apart from the caller's arrays. */
class PersistentDataContainer {
    private val values = HashMap<NamespacedKey, Any>()

    fun <T : Any> get(key: NamespacedKey, type: PersistentDataType<T>): T? =
        values[key]?.let { type.type.cast(copy(it)) }

    fun <T : Any> set(key: NamespacedKey, type: PersistentDataType<T>, value: T) {
        values[key] = copy(value)
    }

    fun remove(key: NamespacedKey) {
        values.remove(key)
    }

    fun copy() = PersistentDataContainer().also { it.values += values.mapValues { (_, value) -> copy(value) } }

    private fun copy(value: Any): Any = if (value is ByteArray) value.copyOf() else value
}
