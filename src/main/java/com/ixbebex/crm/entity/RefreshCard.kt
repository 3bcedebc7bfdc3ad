/*
 * Declares a class with no fields. Distinct instances compare by identity only.
 */
package com.ixbebex.crm.entity

class RefreshCard
