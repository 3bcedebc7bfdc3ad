/*
 * Declares an empty abstract Fragment base with no members of its own.
 */
package com.ixbebex.crm.fragment

import androidx.fragment.app.Fragment

abstract class BaseLazyFragment : Fragment()
