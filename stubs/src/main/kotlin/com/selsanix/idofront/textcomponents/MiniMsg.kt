// Stand-in for the maker's idofront library (com.selsanix.idofront.textcomponents): MiniMessage text.
package com.selsanix.idofront.textcomponents

import net.kyori.adventure.text.minimessage.MiniMessage

fun String.miniMsg() = MiniMessage.miniMessage().deserialize(this)
