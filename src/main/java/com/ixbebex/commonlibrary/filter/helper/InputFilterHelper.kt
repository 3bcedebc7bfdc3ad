/*
 * Each handler supplies the inside of a character class; the helper joins them into one negated
 * class and removes every match from typed input. The character filter comes before the length
 * filter. genFilters builds a fresh array on each call from the Builder's current state.
 */
package com.ixbebex.commonlibrary.filter.helper

import android.text.InputFilter
import com.ixbebex.commonlibrary.filter.handler.IFilterHandler

/**
 * Builds an EditText's filters from handlers: typed characters outside every handler's set are
 * dropped, and the text is cut at the length limit.
 */
class InputFilterHelper private constructor(private val builder: Builder) {

    class Builder {
        internal val handlers = mutableListOf<IFilterHandler>()
        internal var limitLength = 0

        fun addHandler(handler: IFilterHandler): Builder {
            handlers.add(handler)
            return this
        }

        fun setInputTextLimitLength(length: Int): Builder {
            limitLength = length
            return this
        }
    }

    fun genFilters(): Array<InputFilter> {
        val filters = mutableListOf<InputFilter>()
        if (builder.handlers.isNotEmpty()) {
            // Handler strings are joined into one class: "a-z" and "0-9" give "[^a-z0-9]", which
            // matches any character outside both.
            val notAllowed = Regex("[^" + builder.handlers.joinToString("") { it.getFilterRegexStr() } + "]")
            filters.add(InputFilter { source, start, end, _, _, _ ->
                val typed = source.subSequence(start, end).toString()
                val kept = typed.replace(notAllowed, "")
                // Returning null keeps the input unchanged; otherwise only the allowed characters
                // are inserted, so typing "a#b" enters "ab".
                if (kept == typed) null else kept
            })
        }
        // Zero or a negative limit adds no length filter.
        if (builder.limitLength > 0) {
            filters.add(InputFilter.LengthFilter(builder.limitLength))
        }
        return filters.toTypedArray()
    }

    companion object {
        fun build(builder: Builder): InputFilterHelper = InputFilterHelper(builder)
    }
}
