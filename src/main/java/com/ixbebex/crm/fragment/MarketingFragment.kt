package com.ixbebex.crm.fragment

/**
 * These argument keys are file-private, so the matching names in HomeFragment do not clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
