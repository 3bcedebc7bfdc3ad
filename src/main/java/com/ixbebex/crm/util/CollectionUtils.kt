/*
 * Deep-copies lists by writing them to a byte array with Java serialization and reading them back.
 */
package com.ixbebex.crm.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object CollectionUtils {

    /**
     * 深拷贝: a copy of [src] whose elements, and everything they reach, are new objects (through
     * Java serialization, so the elements must be Serializable). Changing the copy leaves [src] as
     * it was.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> deepCopy(src: List<T>): MutableList<T> {
        val bytes = ByteArrayOutputStream()
        // The elements go into a new ArrayList because the object written must be Serializable,
        // which src itself need not be. An element that is not Serializable makes writeObject
        // throw NotSerializableException.
        ObjectOutputStream(bytes).use { it.writeObject(ArrayList<T>(src) as Serializable) }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use {
            it.readObject() as MutableList<T>
        }
    }
}
