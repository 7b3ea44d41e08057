// Stand-in for the maker's idofront library (com.selsanix.idofront.config): one config file read with a format.
package com.selsanix.idofront.config

import com.charleskorn.kaml.Yaml
import kotlinx.serialization.KSerializer
import kotlinx.serialization.StringFormat
import java.io.File

class SingleConfig<T>(private val file: File, private val serializer: KSerializer<T>, private val format: StringFormat) {
    private var cached: T? = null

    fun read(): T = format.decodeFromString(serializer, file.readText())

    fun updateCached() {
        cached = read()
    }

    /** The cached value, read on first use. */
    fun getOrLoad(): T = cached ?: read().also { cached = it }

    class Options {
        var format: StringFormat = Yaml.default
    }
}
