/*
 * Names the shared preferences file as a single top-level constant.
 */
package com.ixbebex.commonlibrary.constant

const val SHARED_PREFERENCES_NAME = "tdproject"
