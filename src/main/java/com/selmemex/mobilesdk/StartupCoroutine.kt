package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// Startup
//
// Triggers DB cleaning and starts the periodic check job, which is handed
// to setPeriodicJob.
// ---------------------------------------------------------------------------

internal object StartupCoroutine {
    suspend fun run(scope: CoroutineScope) {
        // Not awaited, so clearing may overlap the periodic job.
        scope.launch {
            val store = SdkCore.databaseStore ?: return@launch
            store.clearDatabase()
        }
        val job = scope.launch {
            if (!SdkCore.shouldRunPeriodicCheck()) return@launch
            val cs = SdkCore.sessionState?.consentString
            // Wait before the check while no consent string is stored
            if (cs == null || cs.isEmpty()) {
                delay(15000L)
            }
            // Skips the check if the job was cancelled during the delay.
            if (isActive) {
                SdkCore.periodicCheck()
            }
        }
        // Handed over at once, while still running, so the holder can cancel it.
        SdkCore.setPeriodicJob(job)
    }
}
