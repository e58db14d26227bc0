/*
 * Mutable record of a uuid, a response string and a flag, defaulting to empty and false.
 */
package com.beldeto.swdk.authv2kit.wrapper.entities

class BleResponseContextV2 {
    var uuid = ""
    var response = ""
    var isOverDesfire = false
}
