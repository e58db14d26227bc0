/*
 * Two alignment codes, left and right, each tied to one byte value.
 */
package com.beldeto.swdk.auth.v2.service.helper.pacs.format

enum class AlignData(val value: Byte) {

    LEFT(value = 0x00),
    RIGHT(value = 0x01);
}
