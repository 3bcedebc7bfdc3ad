/*
 * Declares an empty class with no state, so its instances carry only their type.
 */
package com.ixbebex.crm.im.rebuildkit

class ClearSubMessage
