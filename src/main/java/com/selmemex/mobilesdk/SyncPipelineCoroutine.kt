/*
 * Runs the consent sync sequence inside a scope the caller supplies. It waits for two parallel
 * lookups, then launches SDK initialization without waiting for it. It then takes one of two
 * paths, depending on whether the first lookup reported a choice. With a choice, it sends consent
 * in the background and may send again with the client's parameters. Without one, it purges
 * expired data, then requests and resends consent.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// Sync pipeline
//
// fetchResult + loadStatus → initSdk → (choice) sendConsent, requestConsent, sendConsentWithMap
//                                     or (no choice) purgeExpired, requestConsent, resendConsent
// ---------------------------------------------------------------------------

internal object SyncPipelineCoroutine {
    suspend fun run(scope: CoroutineScope) {
        // Run fetchResult and loadStatus in parallel
        val fetchDeferred = scope.async { SdkCore.fetchResult() }
        val loadDeferred = scope.async { SdkCore.loadStatus() }
        // Both results are awaited before initSdk is launched, so initialization starts only after
        // fetch and load finish.
        val hasChoice = fetchDeferred.await()
        loadDeferred.await()

        // Fire-and-forget — runs immediately after fetch/load, on its own coroutine
        scope.launch { SdkCore.initSdk() }

        // Only a literal true selects this branch; false or null take the purge path.
        if (hasChoice == true) {
            scope.launch(Dispatchers.Default) {
                SdkCore.consentSender?.sendConsent(
                    SdkCore.sessionState,
                    SdkCore.configProvider?.configuration()
                )
            }
            val client = SdkCore.remoteClient
            if (client != null) {
                val config = SdkCore.configProvider?.configuration()
                // This call suspends run until it returns; only a true result triggers the map
                // send.
                val send = client.requestConsent(config, SdkCore.sdkKey)
                if (send == true) {
                    SdkCore.consentSender?.sendConsentWithMap(
                        SdkCore.configProvider?.configuration(),
                        SdkCore.remoteClient?.getParameters()
                    )
                }
            }
        } else {
            // Without a database store, the whole path is skipped, including the resend.
            val db = SdkCore.databaseStore ?: return
            val exists = db.purgeExpired()
            if (exists != true) return

            val client = SdkCore.remoteClient
            if (client != null) {
                val config = SdkCore.configProvider?.configuration()
                // The request result is ignored here; resendConsent runs even when no remote
                // client exists.
                client.requestConsent(config, SdkCore.sdkKey)
            }
            SdkCore.consentSender?.resendConsent(
                SdkCore.configProvider?.configuration(),
                SdkCore.remoteClient?.getParameters()
            )
        }
    }
}
