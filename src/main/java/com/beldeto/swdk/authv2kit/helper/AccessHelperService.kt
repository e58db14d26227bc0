/*
 * Forwards two helper requests to the shared service-layer AccessHelperService, using Mapper to
 * convert between wrapper types and service types. Each call passes its work to ScopesExt.runOnIO
 * and reports back through an AbsSwdkCallback that takes data and an error.
 */
package com.beldeto.swdk.authv2kit.helper

import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.certificate.CertificateV2
import com.beldeto.swdk.auth.v2.service.helper.AccessHelperService as ServiceAccessHelperService
import com.beldeto.swdk.authv2kit.base.Mapper
import com.beldeto.swdk.authv2kit.base.ScopesExt
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.authv2kit.wrapper.entities.AppletContextV2

class AccessHelperService {

  private val accessService = ServiceAccessHelperService.instance

  fun accessHfHelper(
    certificateV2: CertificateV2,
    lfRequestContext: LfRequestContext,
    appletContext: AppletContextV2,
    completion: AbsSwdkCallback
  ) {
    ScopesExt.runOnIO(
      {
        // The wrapper AppletContextV2 is mapped to the type the service call expects, and the
        // call's result reaches completion unchanged.
        accessService.accessHfHelper(
          certificateV2,
          lfRequestContext,
          Mapper.map(appletContext)
        )
      },
      completion
    )
  }

  fun sendLFHelper(
    request: ByteArray,
    lfRequestContext: LfRequestContext,
    completion: AbsSwdkCallback
  ) {
    // The error is passed through as is, and data goes through Mapper.map whether or not an error
    // is set.
    ScopesExt.runOnIO(
      { accessService.sendLFHelper(request, lfRequestContext) },
      { data, error ->
        // Convert the response to the wrapper type before handing it back
        completion(Mapper.map(data), error)
      }
    )
  }
}
