/*
 * Queues Runnables with toIO, and on start runs a copy of the queue in order on one thread of a
 * cached pool that every bus shares.
 */
package com.ixbebex.crm.objectbus

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A chain of work run in order off the main thread: each toIO step is queued, and start() runs
 * the queued steps one after another on a background thread.
 */
class ObjectBus {

    private val steps = ArrayList<Runnable>()

    fun toIO(runnable: Runnable): ObjectBus {
        steps.add(runnable)
        return this
    }

    fun start() {
        // Because of the copy, later toIO calls do not touch a running chain. The queue is never
        // cleared, so a second start runs every step again, and a step that throws stops the ones
        // after it.
        val chain = ArrayList(steps)
        IO.execute {
            chain.forEach { it.run() }
        }
    }

    companion object {
        private val IO: ExecutorService = Executors.newCachedThreadPool()
    }
}
