/*
 * Declares a class with no fields. Separate instances are never equal, since identity equality
 * applies.
 */
package com.ixbebex.crm.entity

class RefreshCContactList
