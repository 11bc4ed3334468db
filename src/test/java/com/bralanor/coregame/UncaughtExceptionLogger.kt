package com.bralanor.coregame

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * An Android process has a default uncaught-exception handler; the test JVM has none, and Crashlytics' handler then
 * ends the whole test JVM with System.exit(1). This gives the JVM one that only prints, as the JVM does by default.
 */
class UncaughtExceptionLogger : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in $thread"); e.printStackTrace() }
    }
}
