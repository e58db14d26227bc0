/*
 * Checks that SabreDfuDataService starts its BLE service and writes one packet without response,
 * with both calls answering true. The service runs over a BluetoothCore on a BlueFalconAdapter and
 * a peripheral for an advertised BleReader. The suspend calls run on Dispatchers.Default and hand
 * their pair to a Recorder, whose await idles the main looper until the pair arrives.
 */
package com.beldeto.swdk.auth.v2.internal.ble.dfu.dataservices

import android.bluetooth.BluetoothManager
import android.content.Context
import com.beldeto.swdk.auth.v2.internal.ble.core.BluetoothCore
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BlueFalconAdapter
import com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon.BluetoothPeripheral
import com.beldeto.swdk.authv2kit.ble.Recorder
import com.beldeto.swdk.desfire.stub.DesfireReaderStub.Companion.hex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.blereader.BleReader
import standin.blereader.ReaderRadio

@RunWith(RobolectricTestRunner::class)
class SabreDfuDataServiceTest {
    @Test
    fun packetWriteOverTheReaderServiceReportsTheWrite() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // ReaderRadio puts the reader at this address on the shadow adapter and returns its
        // device, which backs the peripheral.
        val device = ReaderRadio.advertise(adapter, "00:11:22:33:44:07", BleReader("Door-6", ByteArray(16), 1, 2))
        val dfu = SabreDfuDataService(BluetoothCore(BlueFalconAdapter(app, null, null)), BluetoothPeripheral(device))
        val written = Recorder()
        CoroutineScope(Dispatchers.Default).launch {
            written.invoke(dfu.startBleService() to dfu.writePacketCharacteristicWithoutResponseAsync(hex("0102")), null)
        }
        assertEquals(true to true, written.await().value)
    }
}
