package com.ixbebex.crm.fragment

/**
 * Argument keys; private to this file, so they do not clash with the same names in
 * ScheduleFragment.kt.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
