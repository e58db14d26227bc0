package com.beldeto.swdk.auth.v2.implementations.desfire

import android.app.Application
import android.content.Context
import com.beldeto.swdk.auth.v2.contracts.desfire.IDESFireDataManager
import com.beldeto.swdk.auth.v2.entities.desfire.DESFireDataDto
import com.beldeto.swdk.auth.v2.entities.desfire.DESFireDataEntity
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import com.beldeto.swdk.desfire.internal.model.DesfireDataWrapper
import kotlinx.serialization.json.Json

/**
 * Keeps the DESFire data: the BLE data getter, and the HCE credential JSON, which is stored in the
 * app's preferences so that a cold start by an NFC reader finds it before the app sets it again.
 */
internal class DESFireDataManager private constructor(private val context: Application) : IDESFireDataManager {

    /**
     * Held in memory only, so it is lost when the process dies, unlike the HCE data.
     */
    private var getter: ((Long) -> BleDesfireData?)? = null

    /**
     * Fetched on each use; the platform caches the instance.
     */
    private val preferences get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun setDataGetter(getter: ((Long) -> BleDesfireData?)?) {
        this.getter = getter
    }

    /**
     * Replaces the whole stored list; null is stored as an empty list, and apply writes to disk
     * asynchronously.
     */
    override fun setHceData(data: List<String>?) {
        preferences.edit().putString(HCE_DATA, json.encodeToString(data.orEmpty())).apply()
    }

    /**
     * Null when no getter is set or the getter has nothing for that id.
     */
    override fun getBleData(credentialSystemId: Long): BleDesfireData? = getter?.invoke(credentialSystemId)

    /**
     * One wrapper for each application of each key set of the credentials whose credential system
     * is the given id or names it among its relative ids.
     */
    override fun getHceData(credentialSystemId: Long): List<DesfireDataWrapper> =
        hceEntities().filter { it.id == credentialSystemId || credentialSystemId in it.relativeIds }
            .flatMap { entity ->
                entity.keySets.flatMap { it.applications.asList() }.map { app ->
                    DesfireDataWrapper.single(
                        entity.credentialId, app.applicationID,
                        app.verificationKey.map { it.keyNumber to it.value } + (entity.gmakKeyNumber to entity.gmakValue),
                        if (app.fileID >= 0) listOf(app.fileID to app.fileData) else emptyList(),
                        entity.enableAutoAuthenticate
                    )
                }
            }

    /**
     * Tells only that a getter is set, not that it has data for any id.
     */
    override fun isExistBleData(): Boolean = getter != null

    /** The stored JSON strings, each a DESFireDataDto, flattened to one entity per credential. */
    private fun hceEntities(): List<DESFireDataEntity> {
        // Nothing stored yet gives an empty list.
        val stored = preferences.getString(HCE_DATA, null) ?: return emptyList()
        // Two decoding stages: the stored list of strings, then each string as a DTO; malformed
        // JSON throws out of this call. One DTO with two credential systems of three credentials
        // each gives 6 entities.
        return json.decodeFromString<List<String>>(stored).map { json.decodeFromString<DESFireDataDto>(it) }
            .flatMap { dto ->
                dto.credentialSystems.flatMap { system ->
                    system.credentials.map { credential ->
                        DESFireDataEntity(
                            system.id, system.relativeIds, dto.id, credential.id, system.gmakKey.keyNumber,
                            system.gmakKey.value, credential.keySets, credential.enableAutoAuthenticate
                        )
                    }
                }
            }
    }

    companion object {
        private const val PREFERENCES = "com.beldeto.swdk.desfire"
        private const val HCE_DATA = "hce_data"
        /**
         * Unknown keys are ignored, so extra fields in stored JSON do not break decoding.
         */
        private val json = Json { ignoreUnknownKeys = true }
        /**
         * Read and written only inside the synchronized getInstance.
         */
        private var instance: DESFireDataManager? = null

        /** Keeps the first Application it is given, like the other SDK singletons. */
        @Synchronized
        fun getInstance(context: Application): DESFireDataManager =
            instance ?: DESFireDataManager(context).also { instance = it }
    }
}
