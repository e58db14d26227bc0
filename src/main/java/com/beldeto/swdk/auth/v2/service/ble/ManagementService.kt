/*
 * Exposes the BLE management operations as one shared object that forwards each call to an
 * IManagementService delegate supplied by AuthV2Base. Blocking calls run inside serviceHandle, and
 * suspending calls run inside serviceHandlerAsync. Some operations have overloads that take or
 * return hex strings; these convert between hex and bytes and then reuse the same delegate method
 * as the ByteArray variant.
 */
package com.beldeto.swdk.auth.v2.service.ble

import com.beldeto.swdk.auth.v2.base.AuthV2Base
import com.beldeto.swdk.auth.v2.contracts.ble.IManagementService
import com.beldeto.swdk.auth.v2.entities.adapter.ManagementContext
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.utils.extensions.ByteArrayExt.Companion.toHexString
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray

class ManagementService private constructor(): AuthV2Base(){
   /**
    * The delegate is resolved with service() on first use, not when the singleton is built, so
    * that creating the object never depends on the service lookup.
    */
   private val mManagementService: IManagementService by lazy { service(IManagementService::class)}

   companion object{

     /**
      * The instance is created once with the companion, so every caller of getInstance shares the
      * same lazily resolved delegate.
      */
     private val instance: ManagementService = ManagementService()

      fun getInstance(): ManagementService{
         return instance
      }
   }

   @Throws(ErrorDetailV2::class)
   fun framingInitExchangerService(uuid: String) = serviceHandle<Unit> {
      mManagementService.framingInitExchangerService(uuid)
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingInitExchangerService(manageContext: ManagementContext, retry: Int = 4
   ) = serviceHandlerAsync{
      mManagementService.framingInitExchangerService(manageContext, retry)
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingStartService(uuid: String) = serviceHandlerAsync {
      mManagementService.framingStartService(uuid)
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingReadCommandApdu(uuid: String, timeoutMs: Long) : ByteArray? = serviceHandlerAsync {
      mManagementService.framingReadCommandApdu(uuid, timeoutMs)
   }

   // The unused flag only selects the hex-string overload
   @Throws(ErrorDetailV2::class)
   suspend fun framingReadCommandApdu(uuid: String, timeoutMs: Long, ignore: Boolean) : String? = serviceHandlerAsync {
      // The safe call keeps a null result from the delegate as null rather than converting it to a
      // hex string.
      mManagementService.framingReadCommandApdu(uuid, timeoutMs)?.toHexString()
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingStopService(uuid: String) = serviceHandlerAsync {
      mManagementService.framingStopService(uuid)
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingSendResponseApdu(uuid: String, responseApdu: ByteArray) = serviceHandlerAsync {
      mManagementService.framingSendResponseApdu(uuid, responseApdu)
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingSendResponseApdu(uuid: String, responseApdu: String, ignore: Boolean) = serviceHandlerAsync {
      // The hex text becomes bytes before the delegate sees it, so this call reaches the same
      // delegate method as the ByteArray overload above.
      mManagementService.framingSendResponseApdu(uuid, responseApdu.hexStringToByteArray())
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingSendInitPackage(manageContext: ManagementContext) = serviceHandlerAsync {
      mManagementService.framingSendInitPackage(manageContext)
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingSendInitPackage(uuid: String, initPackage: ByteArray) = serviceHandlerAsync {
      mManagementService.framingSendInitPackage(uuid, initPackage)
   }

   @Throws(ErrorDetailV2::class)
   suspend fun framingSendInitPackage(uuid: String, initPackage: String, ignore: Boolean) = serviceHandlerAsync {
      // The conversion works as in framingSendResponseApdu: the hex init package is decoded to
      // bytes and then sent through the ByteArray delegate call.
      mManagementService.framingSendInitPackage(uuid, initPackage.hexStringToByteArray())
   }

   @Throws(ErrorDetailV2::class)
   fun framingGetLfDelay() = serviceHandle<Long> {
      mManagementService.framingGetLfDelay()
   }
}
