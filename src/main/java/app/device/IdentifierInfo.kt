/*
 * Reads several device identifiers and derives one SHA-256 identifier from the first one
 * available. gsfId(), drmId() and androidId() keep a found value in a cache field and query again
 * while that field is still null. hashedId() tries the Android ID, then the GSF id, then the
 * Widevine id, then the verified-boot digest, filling the caches along the way.
 */
package app.device

import android.content.ContentResolver
import android.content.Context
import android.media.MediaDrm
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.beldeto.secure.core.tools.JNIHelper
import device.probe.hashBytes
import device.probe.hashString
import device.probe.SafeRunner
import java.util.UUID

class IdentifierInfo(private val contentResolver: ContentResolver) {
    private var gsfIdCache: String? = null
    private var drmIdCache: String? = null
    private var androidIdCache: String? = null

    fun gsfId(): String? {
        if (gsfIdCache != null) {
            return gsfIdCache;
        }
        // Google Services Framework id, read from the gservices provider
        SafeRunner.runSafely({
            val URI = Uri.parse("content://com.google.android.gsf.gservices")
            val ID_KEY = "android_id"
            val params = arrayOf(ID_KEY)
            // A null cursor, no row, or fewer than two columns leaves the cache null, so the next
            // call queries again.
            val c = contentResolver.query(URI, null, null, params, null) ?: return@runSafely
            if (!c.moveToFirst() || c.columnCount < 2) {
                c.close()
                return@runSafely
            }
            try {
                gsfIdCache = c.getString(1)
                c.close()
            } catch (e: Throwable) {
                c.close()
            }
        })
        return gsfIdCache
    }

    fun drmId(): String? {
        if (drmIdCache != null) {
            return drmIdCache
        }
        var mediaDrm: MediaDrm? = null
        kotlin.runCatching {
            // Widevine DRM scheme
            val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
            mediaDrm = MediaDrm(WIDEVINE_UUID)
            val widevineId = mediaDrm!!.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            // Only the SHA-256 hash of the raw device-unique bytes is cached, never the bytes
            // themselves.
            drmIdCache = widevineId.hashBytes("SHA-256")
        }.onFailure {
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaDrm!!.close()
                } else {
                    mediaDrm!!.release()
                }
            }
            // This is a non-local return from drmId, so the also block below runs only on success,
            // when mediaDrm is set. Either path frees the MediaDrm with close() on API 28 and
            // later and with release() before that.
            return drmIdCache
        }.also {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                mediaDrm!!.close()
            } else {
                mediaDrm!!.release()
            }
        }
        return drmIdCache
    }

    fun vbmetaDigest(): String = SafeRunner.runSafely({
        JNIHelper.call2("ro.boot.vbmeta.digest", "")
    }, "")

    fun androidId(): String? {
        // A null result from Settings is not cached, so it is read again on the next call.
        return androidIdCache ?: SafeRunner.runSafely({
            androidIdCache = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            androidIdCache
        }, null)
    }

    fun advertisingId(context: Context): String = SafeRunner.runSafely({
        "${AdIdReader.read(context)}"
    }, "")

    /**
     * Example: with an empty Android ID and a GSF id found, the result is the SHA-256 of the GSF
     * id, and drmId() is never called.
     */
    fun hashedId(): String {
        if (androidIdCache == null) androidIdCache = androidId()
        if (!TextUtils.isEmpty(androidIdCache))
            return androidIdCache!!.hashString("SHA-256")
        if (gsfIdCache == null) gsfIdCache = gsfId()
        if (!TextUtils.isEmpty(gsfIdCache)) return gsfIdCache!!.hashString("SHA-256")
        if (drmIdCache == null) drmIdCache = drmId()
        // The DRM id is already hashed
        if (!TextUtils.isEmpty(drmIdCache)) return drmIdCache!!
        // Reached only when the other three identifiers are null or empty.
        return vbmetaDigest().hashString("SHA-256")
    }

}
