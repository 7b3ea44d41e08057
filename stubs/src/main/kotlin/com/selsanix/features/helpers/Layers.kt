// Stand-in for the maker's SelsaNix plug-in (com.selsanix.features.helpers): the layer a DeeperWorld section belongs to.
package com.selsanix.features.helpers

import com.selsanix.deeperworld.datastructures.Section

class Layer(val id: String)

internal val layers = HashMap<String, Layer>()

val Section.layer: Layer? get() = layers[name]
