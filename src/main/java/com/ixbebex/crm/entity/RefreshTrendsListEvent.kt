/*
 * Declares an empty class. Instances carry no data and compare by identity.
 */
package com.ixbebex.crm.entity

class RefreshTrendsListEvent
