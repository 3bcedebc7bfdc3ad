/*
 * Declares an empty class with no members.
 */
package com.ixbebex.crm.entity

class MessageUnm
