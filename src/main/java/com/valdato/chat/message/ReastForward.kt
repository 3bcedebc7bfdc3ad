/*
 * Field-less class; it is not a data class, so two instances are never equal.
 */
package com.valdato.chat.message

class ReastForward
