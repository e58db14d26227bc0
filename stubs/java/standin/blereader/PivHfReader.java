// STAND-IN: the HF side of a BLE door reader, a device that can't be had here. Plugged into
// standin.blereader.BleReader as its command handler, it reads a PIV credential as an HF reader
// does: each phone message is the card's answer to the previous command, and the reply is the
// next command. It selects the PIV applet, reads the CHUID by GET DATA (following 61xx with
// GET RESPONSE), then sends GENERAL AUTHENTICATE with a fresh challenge to the card
// authentication key. When the script ends (access granted, or a status word that stops it) the
// reader has nothing more to send and stays silent. Not part of the app.
package standin.blereader;

import com.beldeto.swdk.desfire.stub.DesfireReaderStub;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

public class PivHfReader implements BleReader.CommandHandler {
    private static final byte[] SELECT_PIV = DesfireReaderStub.Companion.hex("00A4040009A0000003080000100000");
    private static final byte[] GET_CHUID = DesfireReaderStub.Companion.hex("00CB3FFF055C035FC10200");

    private enum Step { START, SELECT, GET_DATA, GENERAL_AUTHENTICATE, DONE }

    private final SecureRandom random = new SecureRandom();
    private Step step = Step.START;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /** The CHUID object read from the card (53 LL ...), once read. */
    public volatile byte[] chuid;
    /** True once the card answered GENERAL AUTHENTICATE with 90 00. */
    public volatile boolean granted;
    /** True once the script has ended, granted or not. */
    public volatile boolean done;

    @Override
    public synchronized byte[] answer(byte[] response) {
        if (step == Step.START) {
            step = Step.SELECT;
            return SELECT_PIV;
        }
        if (step == Step.DONE || response.length < 2) return end();
        int sw1 = response[response.length - 2] & 0xFF;
        int sw2 = response[response.length - 1] & 0xFF;
        data.write(response, 0, response.length - 2);
        if (sw1 == 0x61) return new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, (byte) sw2};
        if (sw1 != 0x90 || sw2 != 0x00) return end();
        byte[] body = data.toByteArray();
        data.reset();
        switch (step) {
            case SELECT:
                step = Step.GET_DATA;
                return GET_CHUID;
            case GET_DATA:
                chuid = body;
                step = Step.GENERAL_AUTHENTICATE;
                return generalAuthenticate();
            default:
                // Grants on 90 00 alone, without checking the card's signature over the challenge;
                // a PIV reader verifies it against the card authentication certificate.
                granted = true;
                return end();
        }
    }

    /** 00 87 07 9E Lc 7C 14 82 00 81 10 [challenge]: witness request to the card authentication key. */
    private byte[] generalAuthenticate() {
        byte[] challenge = new byte[16];
        random.nextBytes(challenge);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x00, (byte) 0x87, 0x07, (byte) 0x9E, 0x16, 0x7C, 0x14, (byte) 0x82, 0x00,
                (byte) 0x81, 0x10});
        out.writeBytes(challenge);
        return out.toByteArray();
    }

    private byte[] end() {
        step = Step.DONE;
        done = true;
        return null;
    }
}
