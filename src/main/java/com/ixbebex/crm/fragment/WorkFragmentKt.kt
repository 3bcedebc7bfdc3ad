/*
 * Holds file-private argument key strings, compiled into a JVM class named WorkFragmentKt.
 */
@file:JvmName("WorkFragmentKt")

package com.ixbebex.crm.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
