// STAND-IN: the LF side of a BLE door reader, a device that can't be had here. Plugged into
// standin.blereader.BleReader as its command handler, it takes the phone's LF request
// (FF 20 TYPE LENhi LENlo [credential]), emits the credential on its LF coil (kept in `emitted`)
// and answers 90 00. Any other command is answered 6D 00 (not supported). Not part of the app.
package standin.blereader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LfRequestAnswer implements BleReader.CommandHandler {
    private static final byte PROP_PROX = 0x20;

    /** The credentials emitted, one per LF request, in order. */
    public final List<byte[]> emitted = Collections.synchronizedList(new ArrayList<>());

    @Override
    public byte[] answer(byte[] command) {
        if (command.length < 5 || command[0] != (byte) 0xFF || command[1] != PROP_PROX) return new byte[]{0x6D, 0x00};
        int length = ((command[3] & 0xFF) << 8) | (command[4] & 0xFF);
        if (command.length != 5 + length) return new byte[]{0x67, 0x00};
        emitted.add(Arrays.copyOfRange(command, 5, command.length));
        return new byte[]{(byte) 0x90, 0x00};
    }
}
