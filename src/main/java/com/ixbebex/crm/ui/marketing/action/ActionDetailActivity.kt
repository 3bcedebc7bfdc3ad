/*
 * Declares an empty ActionDetailActivity class with no members or supertype.
 */
package com.ixbebex.crm.ui.marketing.action

class ActionDetailActivity
