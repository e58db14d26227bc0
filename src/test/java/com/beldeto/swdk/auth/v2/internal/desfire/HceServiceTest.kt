/*
 * Runs DESFire card emulation end to end. After the app gives AuthDesfireServiceKit a listener and
 * one credential as JSON, DesfireReaderStub sends its command APDUs straight to
 * HceService.processCommandApdu. Before each test, reflection clears the static instances of
 * NfcManager and DESFireDataManager and two fields of DesfireServiceManager, and only NfcManager
 * is initialized again. The tests check the callbacks of a good transaction and of a wrong-key
 * one. They also check that the HCE component is enabled with data and disabled with none, that
 * BLE data comes from the data getter, and that NFC on and off broadcasts are reported.
 */
package com.beldeto.swdk.auth.v2.internal.desfire

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import com.beldeto.swdk.auth.v2.DesfireServiceManager
import com.beldeto.swdk.auth.v2.implementations.desfire.DESFireDataManager
import com.beldeto.swdk.auth.v2.internal.hardware.nfc.NfcManager
import com.beldeto.swdk.authv2kit.AuthDesfireServiceKit
import com.beldeto.swdk.authv2kit.wrapper.callback.AbsNfcCallback
import com.beldeto.swdk.authv2kit.wrapper.callback.DesfireDataGetter
import com.beldeto.swdk.authv2kit.wrapper.callback.KtFunctionWrapper
import com.beldeto.swdk.desfire.internal.model.BleDesfireData
import com.beldeto.swdk.desfire.models.TransactionInfo
import com.beldeto.swdk.desfire.stub.DesfireReaderStub
import com.beldeto.swdk.desfire.stub.DesfireReaderStub.Companion.hex
import java.util.Base64
import java.util.Collections
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class HceServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val kit = AuthDesfireServiceKit()
    private val key = "00112233445566778899AABBCCDDEEFF"
    private val file = ByteArray(40) { it.toByte() }
    /**
     * Holds one credential system with ID 16909060, which is 0x01020304, the first four bytes the
     * tap selects. It holds credential 77 with application F48EF1, key number 0 set to key, and
     * file 1 carrying file in Base64.
     */
    private val credential = """{"ID":1,"CREDENTIAL_SYSTEMS":[{"ID":16909060,"CREDENTIALS":[{"ID":77,"KEYSETS":[{"APPLICATIONS":[
        {"APPLICATION_ID":"F48EF1","VERIFICATION_KEY":[{"KEY_NUMBER":0,"VALUE":"$key"}],"FILE_ID":1,
        "FILE_DATA":"${Base64.getEncoder().encodeToString(file)}"}]}]}]}]}"""
    /**
     * Synchronized because the callbacks can come from the timer threads while the test thread
     * reads the list.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())
    private val callback = object : AbsNfcCallback() {
        override fun onConnected(info: TransactionInfo) { events += "connected ${info.sensorName}" }
        override fun onSuccess(info: TransactionInfo) { events += "success ${info.credentialId}" }
        override fun onError(info: TransactionInfo) { events += "error ${info.error}" }
        override fun onClosed() { events += "closed" }
    }

    /** A process started by the tap: the start has set up NfcManager, nothing has set up the DESFire manager. */
    @Before
    fun coldProcess() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        fun clear(type: Class<*>, field: String, owner: Any? = null) =
            type.getDeclaredField(field).apply { isAccessible = true }.set(owner, null)
        clear(NfcManager::class.java, "instance")
        clear(DESFireDataManager::class.java, "instance")
        // These two are fields of the DesfireServiceManager.get instance rather than static ones,
        // so that instance is passed as the owner.
        clear(DesfireServiceManager::class.java, "context", DesfireServiceManager.get)
        clear(DesfireServiceManager::class.java, "nfc", DesfireServiceManager.get)
        NfcManager.initialize(app)
    }

    /** The app hands over its listener and data, then the reader talks to the service that Android created. */
    private fun tap(service: HceService, readerKey: String, auth: DesfireReaderStub.() -> Unit): DesfireReaderStub {
        // The listener and data are given on every tap, as an app may set them again before each
        // one.
        kit.setNfcDelegate(callback)
        kit.instance().setHceDesfireData(listOf(credential))
        // The stub's transport calls processCommandApdu directly, with null extras, and takes its
        // return value as the card's answer.
        return DesfireReaderStub(hex(readerKey), 0) { service.processCommandApdu(it, null) }.apply {
            selectService()
            selectCredentialSystem(hex("0102030405060708"), hex("0000000000000009"), "Door")
            selectApplication(hex("F48EF1"))
            auth()
        }
    }

    @Test
    fun tapRunsAWholeTransactionWithItsCallbacks() {
        val service = Robolectric.buildService(HceService::class.java).create().get()
        // The same service instance runs an EV2 and then an EV1 authentication, with one full
        // transaction each.
        for (auth in listOf(DesfireReaderStub::authenticateEv2, DesfireReaderStub::authenticateEv1)) {
            events.clear()
            val reader = tap(service, key, auth) // the app sets its listener again between taps
            // The card UID the reader reads must be the one NfcManager reports.
            assertArrayEquals(NfcManager.get.getUid(), reader.getCardUid())
            assertArrayEquals(file, reader.readData(1, file.size))
            Thread.sleep(1000) // the transaction and anti-passback timers run in real time, in either order
            // Sorted so the check holds whatever order the callbacks arrived in.
            assertEquals(listOf("closed", "connected Door", "success 77"), events.sorted())
        }
    }

    @Test
    fun readerWithTheWrongKeyEndsInOnError() {
        tap(Robolectric.buildService(HceService::class.java).create().get(), "FFEEDDCCBBAA99887766554433221100") {
            // The stub raises a wrong-key answer as CardStatusException, expected here with status
            // 0x91AE.
            assertEquals(0x91AE, assertThrows(DesfireReaderStub.CardStatusException::class.java) { authenticateEv2() }.status)
        }
        Thread.sleep(1000)
        // The error reaches onError as lower-case hex, 91ae.
        assertEquals(listOf("closed", "connected Door", "error 91ae"), events.sorted())
    }

    @Test
    fun hceFollowsTheDataGivenAndNfcStateIsReported() {
        val hce = ComponentName(app, HceService::class.java)
        kit.instance().init(app)
        kit.instance().setHceDesfireData(listOf(credential))
        // Giving HCE data enables the service component, and the empty list below disables it
        // again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(hce))
        assertEquals(77L, kit.instance().getDataManager().getHceData(16909060).single().credentialId)
        kit.instance().setHceDesfireData(emptyList())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(hce))
        assertTrue(kit.instance().getDataManager().getHceData(16909060).isEmpty())

        val ble = BleDesfireData(77, "F48EF1", 0, key)
        kit.setDataGetter(object : DesfireDataGetter() {
            // Answers only for credential system 16909060 and returns null for any other tag.
            override fun invoke(tagId: Long) = ble.takeIf { tagId == 16909060L }
        })
        // assertSame checks that the manager returns the getter's own object, not an equal one.
        assertSame(ble, kit.instance().getDataManager().getBleData(16909060))

        val states = mutableListOf<Boolean>()
        kit.onNfcSystemSettingChanged(object : KtFunctionWrapper() {
            // Only the one-argument invoke is expected, carrying the new state. The four-argument
            // invoke ignores its input, and the two-argument one throws.
            override fun <T1, T2, T3, T4> invoke(t1: T1, t2: T2, t3: T3, t4: T4) {}
            override fun <T1, T2, R> invoke(t1: T1, t2: T2): R = throw UnsupportedOperationException()
            override fun <T1> invoke(t1: T1) { states += t1 as Boolean }
        })
        NfcManager.get.registerNfcAdapterChanged(true) // as the start does
        for (on in listOf(false, true)) {
            // The adapter's enabled flag and the broadcast are set to the same state, so
            // isNfcEnabled and the callback are checked against one value.
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(on)
            app.sendBroadcast(Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, if (on) NfcAdapter.STATE_ON else NfcAdapter.STATE_OFF))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(on, kit.instance().isNfcEnabled())
        }
        // Off and then on gives false and then true, each reported exactly once.
        assertEquals(listOf(false, true), states)
    }
}
