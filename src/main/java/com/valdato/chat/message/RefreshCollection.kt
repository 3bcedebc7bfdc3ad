/*
 * Empty class with an explicit empty constructor; it carries no data and compares by identity.
 */
package com.valdato.chat.message

class RefreshCollection()
