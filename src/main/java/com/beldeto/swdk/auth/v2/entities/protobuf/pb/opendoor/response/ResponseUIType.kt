/*
 * Maps UI actions to bits of an 8-bit mask and decodes a mask into the set of actions whose bits
 * are all present.
 */
package com.beldeto.swdk.auth.v2.entities.protobuf.pb.opendoor.response

enum class ResponseUIType(val type: Int) {
    NONE(0b00000000),
    SHOW_MESSAGE(0b00000001),
    SHOW_NOTIFICATION(0b00000010),
    SHOW_LOADING(0b00000100),
    VIBRATE(0b00001000),
    CHECK_ACCESS_RULES(0b00010000),
    CHECK_ANTI_PASSBACK(0b00100000),
    GENERATE_ACCESS_LOG(0b01000000),
    GENERATE_DEBUG_LOG(0b10000000),
    ALL(0b11111111);
    companion object {
        private val VALUES = ResponseUIType.values()
        fun getByValue(value: Int): Set<ResponseUIType> {
            var default: ResponseUIType = NONE
            val results = mutableSetOf<ResponseUIType>()
            VALUES.forEach {
                // NONE's zero mask passes this test for any input, so it always enters results.
                if (value and it.type == it.type) {
                    results.add(it)
                    if (it == NONE) default = it
                }
            }
            // NONE is only kept when no other flag matched
            when {
                // For 0b101 the set is NONE, SHOW_MESSAGE and SHOW_LOADING, so NONE is dropped;
                // input 0 leaves only NONE.
                results.size > 1 -> results.remove(default)
                !results.contains(default) -> results.add(default)
            }
            return results
        }
    }
}
