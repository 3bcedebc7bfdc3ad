/*
 * Carries one Boolean flag named all as an immutable value.
 */
package com.valdato.chat.message

data class SelectAll(val all: Boolean)
