// STAND-IN: the radio of the BLE reader stand-in (standin.blereader.BleReader), a device that can't be had here.
// Through Robolectric's Bluetooth shadows it puts the reader on the air: its advertisement reaches the LE scanner,
// and a GATT connection to its address finds its service, takes the phone's writes and answers by notifications
// posted to the main looper. Test-only; not part of the app.
package standin.blereader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class ReaderRadio {
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PROPERTIES = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    private ReaderRadio() {
    }

    /** Starts advertising the reader at this address; a scan started afterwards hears it. */
    public static BluetoothDevice advertise(BluetoothAdapter adapter, String address, BleReader reader) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(reader.name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> serve(gatt, reader));
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(reader.advertisement()), -60, 0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return device;
    }

    private static void serve(BluetoothGatt gatt, BleReader reader) {
        BluetoothGattService service = new BluetoothGattService(BleReader.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                BleReader.CHARACTERISTIC, PROPERTIES, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);

        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback phone = shadow.getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        // Callbacks not overridden here, such as onMtuChanged or onCharacteristicRead, fall to
        // BluetoothGattCallback's empty defaults and never reach the phone, unlike a real stack,
        // which delivers them.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) reader.disconnected();
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                phone.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue().clone();
                phone.onCharacteristicWrite(g, c, status);
                for (byte[] frame : reader.onWrite(written)) {
                    main.post(() -> {
                        // each notification carries its own value, as the stack delivers it
                        BluetoothGattCharacteristic note = new BluetoothGattCharacteristic(
                                BleReader.CHARACTERISTIC, PROPERTIES, BluetoothGattCharacteristic.PERMISSION_WRITE);
                        note.setValue(frame);
                        phone.onCharacteristicChanged(g, note);
                    });
                }
            }
        });
        main.post(gatt::connect);
    }
}
