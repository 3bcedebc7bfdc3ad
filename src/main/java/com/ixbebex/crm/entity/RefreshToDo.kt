/*
 * Declares a class with no fields. Distinct instances are never equal.
 */
package com.ixbebex.crm.entity

class RefreshToDo
