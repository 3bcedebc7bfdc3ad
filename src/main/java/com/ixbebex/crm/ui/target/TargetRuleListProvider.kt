/*
 * Marks selection on the activity's own target rule records in place and returns that same list.
 * The first record is marked when no rule id is set; otherwise each record is marked only if its
 * id string matches.
 */
package com.ixbebex.crm.ui.target

import com.ixbebex.crm.entity.Record

import java.util.LinkedList

internal class TargetRuleListProvider(private val owner: TargetRuleDialogFactory) : () -> LinkedList<Record> {
    override fun invoke(): LinkedList<Record> {
        return owner.activity.targetRuleRecords.also {
            it.forEachIndexed { index, record ->
                if (index == 0 && owner.activity.targetRuleId.isEmpty()) {
                    record.select = true
                } else {
                    record.select = record.id.toString() == owner.activity.targetRuleId
                }
            }
        }
    }
}
