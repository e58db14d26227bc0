/*
 * Bundles four nullable CertificateDataV2 slots and a chUID string; each defaults to null.
 */
package com.beldeto.swdk.auth.v2.entities.converted.certificate

data class CertificateV2(
    var authentication: CertificateDataV2? = null,
    var cardAuthentication: CertificateDataV2? = null,
    var chUID: String? = null,
    var encryption: CertificateDataV2? = null,
    var signing: CertificateDataV2? = null
)
