/*
 * Holds a mutable loading duration in a companion object, shared process-wide.
 */
package com.ixbebex.commonlibrary.util

class VariableUtil {
  companion object{
      //显示loading的时间
      var showLoadingTime: Long = 0
  }
}
