// Stand-in for the Nexo plug-in's API (com.nexomc.nexo.mechanics.custom_block): the mechanic behind a custom block.
package com.nexomc.nexo.mechanics.custom_block

class CustomBlockMechanic(val itemID: String)
