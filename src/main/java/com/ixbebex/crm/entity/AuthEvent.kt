/*
 * Declares an empty class with no properties or methods.
 */
package com.ixbebex.crm.entity

class AuthEvent
