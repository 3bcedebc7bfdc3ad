/*
 * Builds lazy delegates that create their instance by reflection on the first read.
 */
package com.ixbebex.crm.util

/**
 * A lazily created instance of the class through its no-argument constructor, for use as a
 * property delegate (`val x by createInstance<X>()`).
 */
fun <T> createInstance(clazz: Class<T>): Lazy<T> = lazy { clazz.getDeclaredConstructor().newInstance() }

/**
 * The reified type argument stands in for the Class object, so callers write only the type.
 */
inline fun <reified T> createInstance(): Lazy<T> = createInstance(T::class.java)
