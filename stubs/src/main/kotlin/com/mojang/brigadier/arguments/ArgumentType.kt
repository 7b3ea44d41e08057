// Stand-in for Brigadier (com.mojang.brigadier.arguments): command argument types.
package com.mojang.brigadier.arguments

/** Parses one argument; throws [IllegalArgumentException] with a message when it is not valid. */
interface ArgumentType<T> {
    fun parse(text: String): T
}

class IntegerArgumentType private constructor(private val min: Int, private val max: Int) : ArgumentType<Int> {
    override fun parse(text: String): Int {
        val value = text.toIntOrNull() ?: throw IllegalArgumentException("Expected integer, found '$text'")
        require(value >= min) { "Integer must not be less than $min, found $value" }
        require(value <= max) { "Integer must not be more than $max, found $value" }
        return value
    }

    companion object {
        @JvmStatic fun integer(min: Int, max: Int) = IntegerArgumentType(min, max)
    }
}
