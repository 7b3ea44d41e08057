/*
 * Declares the two drop modes, WEIGHTED and INDEPENDENT.
 */
package com.selsanix.orey.config

enum class DropMode {
    WEIGHTED,
    INDEPENDENT
}
