/*
 * Groups one certificate's data with status, error and message text; every property is mutable,
 * nullable and defaults to null, so any subset may be set.
 */
package com.beldeto.swdk.auth.v2.entities.converted.certificate

/**
 * The generated equals, hashCode and copy cover all 22 properties.
 */
data class CertificateDataV2(
    var basicConst: Int? = null,
    var cert: String? = null,
    var createDate: Long? = null,
    var endDate: Long? = null,
    var error: String? = null,
    var issuerName: String? = null,
    var keyUsage: String? = null,
    var message: String? = null,
    var p12: String? = null,
    var privateKey: String? = null,
    var serialNumber: String? = null,
    var sig: String? = null,
    var sigAlg: String? = null,
    var sigAlgName: String? = null,
    var sigAlgOld: String? = null,
    var startDate: Long? = null,
    var status: String? = null,
    var subjectName: String? = null,
    var tbsCert: String? = null,
    var version: Int? = null,
    var url: String? = null,
    var passPhrase: String? = null
)
