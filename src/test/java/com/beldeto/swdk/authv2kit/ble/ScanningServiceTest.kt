/*
 * Holds the helpers that the kit BLE tests share, plus the tests of ScanningService against an
 * advertised BleReader. Recorder is an AbsSwdkCallback that keeps every answer. kit runs one call
 * with a fresh Recorder and blocks until the call has answered. scanFor grants location, enables
 * the adapter, initializes scanning, advertises the reader and scans. The tests check what a scan
 * reports and its status. They also check an AES session that works when the reader's key matches
 * the transport key from CreatorSensorWrapper and fails with another key, and a DESFire
 * authentication over BLE.
 */
package com.beldeto.swdk.authv2kit.ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import com.beldeto.swdk.auth.v2.entities.adapter.DataConnectionState
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.BluetoothPeripheralV2
import com.beldeto.swdk.authv2kit.AuthDesfireServiceKit
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsSwdkCallback
import com.beldeto.swdk.authv2kit.wrapper.callback.DesfireDataGetter
import com.beldeto.swdk.authv2kit.wrapper.callback.CreatorSensorWrapper
import com.beldeto.swdk.authv2kit.wrapper.callback.KtFunctionWrapper
import com.beldeto.swdk.authv2kit.wrapper.entities.BleResponseContextV2
import com.beldeto.swdk.authv2kit.wrapper.entities.ErrorDetailV2
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.beldeto.swdk.desfire.stub.DesfireReaderStub.Companion.hex
import standin.blereader.BleReader
import standin.blereader.ReaderRadio

/** Records what a kit call reports; [await] runs the main looper until the first report. */
internal class Recorder : AbsSwdkCallback() {
    /**
     * A copy-on-write list, as answers may be added from another thread while the test thread
     * reads.
     */
    val values = CopyOnWriteArrayList<Any?>()
    /**
     * Volatile so that await, polling on the test thread, sees writes made on the callback's
     * thread. error keeps only the latest report's error.
     */
    @Volatile var error: ErrorDetailV2? = null
    @Volatile var calls = 0

    override fun <T1> invoke(data: T1, errorDetail: ErrorDetailV2?) {
        values.add(data); error = errorDetail; calls++
    }
    /**
     * Two or three results are stored as one Pair or Triple, so value is a single object in each
     * case.
     */
    override fun <T1, T2> invoke(t1: T1, t2: T2, swdkKitError: ErrorDetailV2?) = invoke(t1 to t2, swdkKitError)
    override fun <T1, T2, T3> invoke(t1: T1, t2: T2, t3: T3, swdkKitError: ErrorDetailV2?) = invoke(Triple(t1, t2, t3), swdkKitError)
    /**
     * A call with no result records Unit, so await still ends.
     */
    override fun invoke() = invoke(Unit, null)

    fun await(): Recorder {
        val end = System.currentTimeMillis() + 20_000
        // Each pass idles the main looper so answers posted there run, then sleeps 5 ms. After 20
        // seconds, check fails with "no callback".
        while (calls == 0) {
            check(System.currentTimeMillis() < end) { "no callback" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return this
    }

    /**
     * Returns only the first answer, and later ones remain in values. With none recorded, first
     * throws NoSuchElementException.
     */
    val value get() = values.first()
}

/**
 * Uses a fresh Recorder per call and returns it only after the call has answered at least once.
 */
internal fun kit(call: (Recorder) -> Unit) = Recorder().also(call).await()

/**
 * For example, "Door-4" gives 446f6f722d34 followed by 9000.
 */
internal fun nameAnswer(name: String) = name.toByteArray().joinToString("") { "%02x".format(it) } + "9000"

/** Advertises [reader] at [address], scans with the kit and returns what the scan reported. */
internal fun scanFor(scanning: ScanningService, address: String, reader: BleReader): List<BluetoothPeripheralV2> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    shadowOf(adapter).setEnabled(true)
    kit { scanning.initialize(app, it) }
    ReaderRadio.advertise(adapter, address, reader)
    val found = Recorder()
    // Registered before scanning so every reported peripheral lands in found.values. The results
    // are read once performScanning has answered, without a separate wait.
    scanning.registerScanningResultEvent(found)
    kit { scanning.performScanning(it) }
    // Each value is cast, so a result of any other type throws ClassCastException.
    return found.values.map { it as BluetoothPeripheralV2 }
}

@RunWith(RobolectricTestRunner::class)
class ScanningServiceTest {
    private val key = "00112233445566778899AABBCCDDEEFF"
    private val scanning = ScanningService()
    // the phone's key store: transport keys by the reader's verify code and id, 0x1280 / 0x00A5 here
    private val sensor = CreatorSensorWrapper().apply {
        bindTransportKey(object : KtFunctionWrapper() {
            override fun <T1, T2, T3, T4> invoke(t1: T1, t2: T2, t3: T3, t4: T4) = Unit
            @Suppress("UNCHECKED_CAST")
            override fun <T1, T2, R> invoke(t1: T1, t2: T2): R = (if ("$t1/$t2" == "4736/165") key else null) as R
            override fun <T1> invoke(t1: T1) = Unit
        })
    }

    @Test
    fun scanReportsReadersAndAnswersStatus() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // a device that does not advertise the reader service is not reported
        shadowOf(adapter.bluetoothLeScanner).addScanResult(
            ScanResult(adapter.getRemoteDevice("00:11:22:33:44:01"), ScanRecord.parseFromBytes(hex("020106")), -70, 0))
        // single fails unless the advertising reader is the one result, with the other device left
        // out.
        val found = scanFor(scanning, "00:11:22:33:44:02", BleReader("Door-1", hex(key), 1, 2)).single()
        assertEquals("00:11:22:33:44:02" to "Door-1", found.uuid to found.name)
        assertEquals(BleReader.SERVICE.toString(), found.advertiseServiceUUID)
        assertEquals(true, kit { scanning.getScanningStatus(it) }.value)
        kit { scanning.stopScanning(false, it) }
        assertEquals(false, kit { scanning.getScanningStatus(it) }.value)
        assertEquals(0L, kit { scanning.getScanningLfDelay(it) }.value)
        assertEquals(true, kit { scanning.getBleStatus(it) }.value)
    }

    /** Scans, then opens the AES session with the reader up to the phone's first command; returns the answer. */
    private fun exchange(address: String, reader: BleReader, states: Recorder): Recorder {
        scanFor(scanning, address, reader)
        val context = LfRequestContext(connectedDevice = address, isLeashingService = false)
        kit { scanning.initExchangerService(context, null, sensor, it) }
        scanning.registerBleConnectionChangedEvent(address, states)
        kit { scanning.startService(address, it) }
        kit { scanning.sendInitPackage(context, callback = it) }
        // The first read after the init package answers with an empty response, before the phone's
        // command is sent.
        assertEquals("", (kit { scanning.readCommandApdu(address, 3000, it) }.value as BleResponseContextV2).response)
        kit { scanning.sendResponseApdu(address, hex("FF30010000"), it) }
        // Returns the reader's answer to that command, or an error if the handshake failed.
        return kit { scanning.readCommandApdu(address, 3000, it) }
    }

    @Test
    fun exchangeReturnsTheReadersAnswer() {
        val states = Recorder()
        // These ids are the pair that the sensor's key store binds to key, which is also the
        // reader's own key, so the handshake succeeds.
        val answer = exchange("00:11:22:33:44:03", BleReader("Door-2", hex(key), 0x1280, 0x00A5), states)
        kit { scanning.stopService("00:11:22:33:44:03", it) }
        assertEquals(nameAnswer("Door-2"), (answer.value as BleResponseContextV2).response)
        val connected = states.values.map { (it as DataConnectionState).isConnected }
        // The first recorded state is connected, and the last one, after stopService, is
        // disconnected.
        assertEquals(true to false, connected.first() to connected.last())
    }

    @Test
    fun readerWithAnotherKeyFailsTheHandshake() {
        val reader = BleReader("Door-3", hex("FFEEDDCCBBAA99887766554433221100"), 0x1280, 0x00A5)
        // Uses the same ids as before but a reader key unlike the bound one, so the exchange ends
        // in an error with a null value recorded.
        val refused = exchange("00:11:22:33:44:04", reader, Recorder())
        assertNotNull(refused.error)
        assertEquals(null, refused.value)
    }

    @Test
    fun desfireReaderAuthenticatesTheCredentialOverBle() {
        val address = "00:11:22:33:44:06"
        val desfireKey = "0F1E2D3C4B5A69788796A5B4C3D2E1F0"
        // The reader also serves DESFire application F48EF1 under desfireKey.
        val reader = BleReader("Door-5", hex(key), 0x1280, 0x00A5).apply { setDesfire(hex("F48EF1"), hex(desfireKey)) }
        scanFor(scanning, address, reader)
        AuthDesfireServiceKit().setDataGetter(object : DesfireDataGetter() {
            // Gives the matching credential only for tag 0x1280, which is the reader's first id
            // here.
            override fun invoke(tagId: Long) = BleDesfireData(77, "F48EF1", 0, desfireKey).takeIf { tagId == 0x1280L }
        })
        val context = LfRequestContext(connectedDevice = address, isLeashingService = false, enableDESFire = true)
        // beginLF must answer with no error, and the read below then comes back with isOverDesfire
        // true.
        assertEquals(null, kit { scanning.beginLF(context, null, sensor, it) }.error)
        kit { scanning.sendResponseApdu(address, hex("FF30010000"), it) }
        val answer = kit { scanning.readCommandApdu(address, 3000, it) }.value as BleResponseContextV2
        kit { scanning.stopService(address, it) }
        assertEquals(true to nameAnswer("Door-5"), answer.isOverDesfire to answer.response)
    }
}
