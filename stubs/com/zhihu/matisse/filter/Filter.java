// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: a rule a chosen file must
// pass; filter() returns why it can't be taken, or null.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    /** The types this filter looks at. */
    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);

    /** Whether the item is of one of constraintTypes(). */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            // Compares only mimeType, unlike Matisse, which checks the item's URI through the
            // resolver.
            if (type.toString().equalsIgnoreCase(item.mimeType)) return true;
        }
        return false;
    }
}
