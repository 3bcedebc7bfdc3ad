/*
 * Robolectric runner that starts the backend server once per JVM and keeps its classes and Gson
 * out of each test's sandbox class loader.
 */
package com.ixbebex.crm.testing

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs a test under Robolectric against the backend stand-in: one server per test JVM, started before
 * the first CrmApp, whose `crm.backend.url` setting it becomes. The stand-in (and Gson, whose objects
 * it hands to tests) is loaded outside the sandbox, so that every test class talks to the same server.
 */
class CrmTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    init {
        // Reading the lazy property starts the server.
        Backend.server
    }

    /**
     * Excluded classes are loaded once by the JVM and shared by all sandboxes.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("backend.")
            .doNotAcquirePackage("com.google.gson.")
            .doNotAcquireClass(Backend::class.java.name)
            .build()
}
