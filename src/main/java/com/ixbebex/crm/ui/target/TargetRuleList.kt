/*
 * Supplies a new, empty LinkedList of Record every time it is invoked.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.entity.Record
import java.util.LinkedList

object TargetRuleList : () -> LinkedList<Record> {

    override fun invoke(): LinkedList<Record> {
        return LinkedList<Record>()
    }
}
