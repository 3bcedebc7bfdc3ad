/*
 * A shared observer whose onChanged ignores every Resource<Boolean>, for attaching to results
 * whose values are not needed.
 */
package com.ixbebex.crm.im.rebuildkit

import androidx.lifecycle.Observer
import com.ixbebex.commonlibrary.network.Resource

class InitModelObserver private constructor() : Observer<Resource<Boolean>> {
    override fun onChanged(resource: Resource<Boolean>?) {}

    companion object {
        val instance: InitModelObserver = InitModelObserver()
    }
}
