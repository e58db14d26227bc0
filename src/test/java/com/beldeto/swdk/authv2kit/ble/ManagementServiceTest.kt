/*
 * Checks ManagementService's framing exchange with a BleReader that scanFor has advertised and
 * found: init, one command sent, the answer read, and stop. The answer must be the reader name as
 * hex followed by 9000, as nameAnswer builds it, and the framing LF delay must read 0.
 */
package com.beldeto.swdk.authv2kit.ble

import com.beldeto.swdk.auth.v2.entities.adapter.ManagementContext
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology
import com.beldeto.swdk.desfire.stub.DesfireReaderStub.Companion.hex
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.blereader.BleReader

@RunWith(RobolectricTestRunner::class)
class ManagementServiceTest {
    @Test
    fun framingRoundTrip() {
        val address = "00:11:22:33:44:05"
        scanFor(ScanningService(), address, BleReader("Door-4", ByteArray(16), 1, 2))
        val management = ManagementService()
        val context = ManagementContext(address, Technology.Mifare, CardType.SabreManagement, enableDesfire = false)
        // Each step's answer is awaited before the next step, since kit blocks until the callback
        // fires.
        kit { management.framingInitExchangerService(context, completion = it) }
        kit { management.framingSendResponseApdu(address, hex("FF30010000"), it) }
        val answer = kit { management.framingReadCommandApdu(address, 3000, it) }
        kit { management.framingStopService(address, it) }
        assertEquals(nameAnswer("Door-4"), answer.value)
        assertEquals(0L, kit { management.framingGetLfDelay(it) }.value)
    }
}
