/*
 * Declares a field-less class. Only the type itself tells instances apart from other classes.
 */
package com.ixbebex.crm.entity

class RefreshCustomerDetail
