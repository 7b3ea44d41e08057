/*
 * A singleton serializer for lists of item stacks that hands every call to SingleOrList wrapped
 * around SerializableItemStackSerializer.
 */
package com.selsanix.orey.config

import com.selsanix.idofront.serialization.BaseSerializableItemStack
import com.selsanix.idofront.serialization.SerializableItemStackSerializer
import kotlinx.serialization.KSerializer

object ItemsSerializer : KSerializer<List<BaseSerializableItemStack>> by SingleOrList(SerializableItemStackSerializer())
