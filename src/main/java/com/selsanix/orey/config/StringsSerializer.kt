package com.selsanix.orey.config

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/**
 * One string or a list of them.
 */
object StringsSerializer : KSerializer<List<String>> by SingleOrList(String.serializer())
