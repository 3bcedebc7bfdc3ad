/*
 * Class with no members or state, so its instances differ only by identity and type.
 */
package com.ixbebex.crm.entity

class ClickIM
