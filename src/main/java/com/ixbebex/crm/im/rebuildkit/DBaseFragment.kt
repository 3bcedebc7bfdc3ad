/*
 * Empty abstract Fragment base that adds no members of its own.
 */
package com.ixbebex.crm.im.rebuildkit

import androidx.fragment.app.Fragment

abstract class DBaseFragment : Fragment()
