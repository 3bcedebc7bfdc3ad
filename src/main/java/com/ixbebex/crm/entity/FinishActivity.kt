/*
 * Declares an empty class with no members or behavior.
 */
package com.ixbebex.crm.entity

class FinishActivity
