package app.device

import android.adservices.adid.AdId
import android.adservices.adid.AdIdManager
import android.content.Context
import android.os.OutcomeReceiver
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Reads the advertising id from the platform's ad-id service; "" where the service is absent or
 * gives no answer.
 */
object AdIdReader {
    /**
     * The platform ad-id classes may be missing on older devices, so even a missing class or link
     * error is caught and gives "".
     */
    fun read(context: Context): String = try {
        val result = CompletableFuture<String>()
        // Runnable::run delivers the callback on the service's own thread, so only the future
        // below waits.
        AdIdManager.get(context).getAdId(Runnable::run, object : OutcomeReceiver<AdId, Exception> {
            override fun onResult(adId: AdId) { result.complete(adId.adId) }
            override fun onError(error: Exception) { result.complete("") }
        })
        // After one second a TimeoutException is thrown and caught, giving "".
        result.get(1, TimeUnit.SECONDS)
    } catch (e: Throwable) {
        ""
    }
}
