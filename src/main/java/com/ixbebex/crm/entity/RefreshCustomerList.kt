/*
 * Declares an empty class without data. Equality is identity, so no two instances match.
 */
package com.ixbebex.crm.entity

class RefreshCustomerList
