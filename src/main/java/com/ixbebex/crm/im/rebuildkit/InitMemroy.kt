/*
 * Declares an empty class with no fields or behaviour.
 */
package com.ixbebex.crm.im.rebuildkit

class InitMemroy
