// Stand-in for the Paper server API (org.bukkit.util): a velocity.
package org.bukkit.util

data class Vector(val x: Double, val y: Double, val z: Double)
