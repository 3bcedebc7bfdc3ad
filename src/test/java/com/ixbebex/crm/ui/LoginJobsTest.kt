package com.ixbebex.crm.ui

import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.signIn
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(CrmTestRunner::class)
class LoginJobsTest {

    @Test
    fun `A2 a trial account logs in and lands on the main screen`() {
        val user = signIn()
        assertFalse(user.main.isFinishing)
    }
}
