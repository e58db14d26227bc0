/*
 * Holds a changeable RSSI value together with the instant it was updated.
 */
package com.beldeto.swdk.auth.v2.entities.sensor

import kotlinx.datetime.Instant

class RssiInfo(var rssi: Int, var dateUpdate: Instant)
