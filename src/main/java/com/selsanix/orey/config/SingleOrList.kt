package com.selsanix.orey.config

import com.charleskorn.kaml.YamlInput
import com.charleskorn.kaml.YamlList
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Reads a YAML list, or a single value as a list of one; writes a list.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class SingleOrList<T>(private val element: KSerializer<T>) : KSerializer<List<T>> {
    private val list = ListSerializer(element)

    // A contextual kind makes kaml hand over the node as it is, whether a scalar, a map or a list.
    override val descriptor = buildSerialDescriptor("SingleOrList<${element.descriptor.serialName}>", SerialKind.CONTEXTUAL)

    override fun deserialize(decoder: Decoder): List<T> {
        val input = decoder as YamlInput
        val node = input.node
        return if (node is YamlList) input.yaml.decodeFromYamlNode(list, node)
        else listOf(input.yaml.decodeFromYamlNode(element, node))
    }

    override fun serialize(encoder: Encoder, value: List<T>) = list.serialize(encoder, value)
}
