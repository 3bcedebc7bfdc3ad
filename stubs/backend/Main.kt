// Stand-in for the app's CRM server (see Server.kt): runs it on its own.
package backend

/** Runs the stand-in on the port of the setting crm.backend.port (system property or environment; 0 or none: any free port). */
fun main() {
    val port = (System.getProperty("crm.backend.port") ?: System.getenv("crm.backend.port") ?: System.getenv("CRM_BACKEND_PORT"))?.toIntOrNull() ?: 0
    val server = BackendServer.start(port)
    println("[backend] CRM stand-in at ${server.baseUrl}")
    Thread.currentThread().join()
}
