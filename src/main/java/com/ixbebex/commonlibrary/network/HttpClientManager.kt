/*
 * Lazily creates one shared RetrofitClient from CallBack.baseUrl at the first getInstance call, so
 * baseUrl must be set before then; later changes to it don't reach the client.
 */
package com.ixbebex.commonlibrary.network

class HttpClientManager private constructor() {
   val client: RetrofitClient = RetrofitClient(CallBack.baseUrl)

   companion object {
      private const val TAG = "HttpClientManager"

      private var instance: HttpClientManager? = null

      fun getInstance(): HttpClientManager { // 双重检查加锁的单例
         if (instance == null) {
            synchronized(HttpClientManager::class.java) {
               if (instance == null) {
                  instance = HttpClientManager()
               }
            }
         }
         return instance!!
      }
   }
}
