/*
 * Declares an empty class, with no data and identity-based equality.
 */
package com.ixbebex.crm.entity

class RefreshRepaymentPlanListEvent
