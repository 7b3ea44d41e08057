// Stand-in for the maker's DeeperWorld plug-in (com.selsanix.deeperworld.datastructures): a named section of a world.
package com.selsanix.deeperworld.datastructures

class Section(val name: String)
