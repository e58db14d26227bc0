/*
 * Drives AccessHelperService against a simulated BLE reader that a ScanningService scan finds.
 * sendLFHelper must return the reader's answer, and when the reader stays silent it must send the
 * request retry more times. accessHfHelper must run a PIV session through to an access report and
 * end it once the link drops. Each test first goes through readerAt, because the helper calls need
 * both a scanned reader and a set-up exchanger. Robolectric's main looper runs queued work only
 * when the test idles it by hand.
 */
package com.beldeto.swdk.authv2kit.helper

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Looper
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.certificate.CertificateV2
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology
import com.beldeto.swdk.authv2kit.ble.Recorder
import com.beldeto.swdk.authv2kit.ble.ScanningService
import com.beldeto.swdk.authv2kit.ble.kit
import com.beldeto.swdk.authv2kit.ble.scanFor
import com.beldeto.swdk.desfire.stub.DesfireReaderStub.Companion.hex
import com.beldeto.swdk.authv2kit.wrapper.callback.CreatorSensorWrapper
import com.beldeto.swdk.authv2kit.wrapper.entities.AppletContextV2
import com.beldeto.swdk.authv2kit.wrapper.entities.BleResponseContextV2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.blereader.BleReader
import standin.blereader.LfRequestAnswer
import standin.blereader.PivHfReader

@RunWith(RobolectricTestRunner::class)
class AccessHelperServiceTest {
    private val scanning = ScanningService()
    private val access = AccessHelperService()
    private val lfRequest = hex("FF20560003A1B2C3")

    /** A reader (zero transport key, the phone's default) found by a scan, with its exchanger set up. */
    private fun readerAt(address: String, handler: BleReader.CommandHandler): LfRequestContext {
        scanFor(scanning, address, BleReader("Door", ByteArray(16), 1, 2).apply { setCommandHandler(handler) })
        val context = LfRequestContext(connectedDevice = address, isLeashingService = false)
        // kit waits for initExchangerService to complete before the context is handed to any
        // helper call.
        kit { scanning.initExchangerService(context, null, CreatorSensorWrapper(), it) }
        return context
    }

    /**
     * Polls done until it is true, idling the main looper each round so posted callbacks run. The
     * 5 ms sleep lets other threads make progress, and after 20 seconds the check fails with
     * "timed out".
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun lfRequestIsAnsweredByTheReader() {
        val door = LfRequestAnswer()
        val context = readerAt("00:11:22:33:55:01", door)
        val answer = kit { access.sendLFHelper(lfRequest, context, it) }
        // The answer names the reader's address as uuid and carries 9000 as its response.
        assertEquals("00:11:22:33:55:01" to "9000", (answer.value as BleResponseContextV2).let { it.uuid to it.response })
        // The reader emitted exactly one value, A1B2C3.
        assertArrayEquals(hex("A1B2C3"), door.emitted.single())
    }

    @Test
    fun retryCountIsHonouredWhenTheReaderDoesNotAnswer() {
        var requests = 0
        // The handler counts each request and answers null, so the reader never replies.
        val context = readerAt("00:11:22:33:55:02") { requests++; null }
        context.apply { retry = 2; timeoutMs = 500; sendDisconnect = false }
        val failed = kit { access.sendLFHelper(lfRequest, context, it) }
        assertNotNull(failed.error)
        // With retry = 2 the request goes out three times: the first try plus two retries.
        assertEquals(3, requests)
    }

    @Test
    fun pivSessionEndsInTheAccessReport() {
        val address = "00:11:22:33:55:03"
        val hf = PivHfReader()
        val context = readerAt(address, hf).apply { cardType = CardType.PIV; cardTechnology = Technology.PCSC }
        val (connected, lost, report, done) = List(4) { Recorder() }
        val applet = AppletContextV2(cardConnectedAction = connected, lostHandler = lost, accessReport = report, sendInitPackage = true)
        // This call is not awaited. The session runs on while the test polls hf.done, and done
        // completes only after the disconnect below.
        access.accessHfHelper(CertificateV2(), context, applet, done)
        until { hf.done }
        assertTrue(hf.granted)
        assertEquals(1, report.calls)
        assertEquals(0x53, hf.chuid[0].toInt())
        // the reader leaves: the link drops and the session ends
        val adapter = (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Status 0 with STATE_DISCONNECTED makes the shadowed device report the link as lost. That
        // ends the session: done then completes without error, and lostHandler has run once.
        shadowOf(adapter.getRemoteDevice(address)).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED)
        done.await()
        assertNull(done.error)
        assertEquals(1 to 1, connected.calls to lost.calls)
    }
}
