// STAND-IN: a BLE door reader, a device that can't be had here. This is the reader's own side of the reader
// service (7a420001-…/7a420003-…) as the phone speaks it: transport messages, data fragments and the AES session.
// It takes the bytes the phone writes and gives back the notifications it sends. For a phone with a DESFire credential
// it runs the DESFire reader stand-in (DesfireReaderStub) over the link. Free of Android types; the
// Robolectric part that puts it on the air is standin.blereader.ReaderRadio (stubs/start). Not part of the app.
package standin.blereader;

import com.beldeto.swdk.desfire.stub.DesfireReaderStub;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BleReader {
    public static final UUID SERVICE = UUID.fromString("7a420001-3285-3812-84f2-4524897cdcba");
    public static final UUID CHARACTERISTIC = UUID.fromString("7a420003-3285-3812-84f2-4524897cdcba");
    /** The reader's end of an exchange, and its refusal of a phone that can't prove the transport key. */
    public static final byte[] END = {0x40, 0x01};
    private static final int CARD_TYPE_MANAGEMENT = 5;
    private static final int MAX_PAYLOAD = 19;

    /** Answers one command (already decrypted) with data and a status word; null sends nothing back. */
    public interface CommandHandler {
        byte[] answer(byte[] command);
    }

    public final String name;
    private final byte[] key;
    private final int verify;
    private final int id;
    private final SecureRandom random = new SecureRandom();
    private CommandHandler handler = this::answerSticker;

    private byte[] desfireAid;
    private byte[] desfireKey;
    private DesfireSession desfire;
    private boolean open;
    private boolean plain;
    private boolean proven;
    private byte[] challenge;
    private byte[] phoneIv;
    private ByteArrayOutputStream incoming;
    private int seq;

    /**
     * @param key    the transport key (16 bytes) the reader shares with the phone's key store
     * @param verify the verify code and id the reader announces as its beacon info; the phone looks the key up by them
     */
    public BleReader(String name, byte[] key, int verify, int id) {
        this.name = name;
        this.key = key.clone();
        this.verify = verify;
        this.id = id;
    }

    public void setCommandHandler(CommandHandler handler) {
        this.handler = handler;
    }

    /**
     * Makes the reader authenticate the phone's DESFire credential (application aid, key 0) when the phone asks for
     * DESFire: its handshake then carries the DESFire tag, and the exchange goes on in DESFire secure messaging.
     */
    public void setDesfire(byte[] aid, byte[] key) {
        desfireAid = aid.clone();
        desfireKey = key.clone();
    }

    /** Flags, the 128-bit reader service UUID and the complete local name, as advertised. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x02, 0x01, 0x06, 0x11, 0x07});
        byte[] uuid = new byte[16];
        long msb = SERVICE.getMostSignificantBits();
        long lsb = SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            uuid[i] = (byte) (lsb >>> (8 * i));
            uuid[8 + i] = (byte) (msb >>> (8 * i));
        }
        out.writeBytes(uuid);
        byte[] local = name.getBytes(StandardCharsets.US_ASCII);
        out.write(local.length + 1);
        out.write(0x09);
        out.writeBytes(local);
        return out.toByteArray();
    }

    /** One write of the phone; returns the notifications the reader sends back, in order. */
    public synchronized List<byte[]> onWrite(byte[] frame) {
        if (frame.length == 0) return Collections.emptyList();
        if ((frame[0] & 0xC0) != 0) return onTransport(frame);
        int header = frame[0];
        if ((header & 7) == 0 && incoming == null) {
            incoming = new ByteArrayOutputStream();
            seq = 0;
        }
        if (incoming == null || (header & 7) != (seq & 7)) {
            incoming = null;
            return Collections.emptyList();
        }
        seq++;
        incoming.write(frame, 1, frame.length - 1);
        if ((header & 0x20) != 0) return Collections.emptyList();
        byte[] message = incoming.toByteArray();
        incoming = null;
        return open ? onMessage(message) : Collections.emptyList();
    }

    /** The link dropped: the session ends. */
    public synchronized void disconnected() {
        open = false;
        desfire = null;
        incoming = null;
    }

    private List<byte[]> onTransport(byte[] frame) {
        if (frame[0] == 0x40 && frame.length >= 7 && frame[1] == 0x00) {
            // init package: 40 00 LL 00 MODE CARDTYPE TECH ...
            open = true;
            plain = frame[5] == CARD_TYPE_MANAGEMENT;
            proven = false;
            phoneIv = randomBytes();
            challenge = randomBytes();
            // mode 03: the phone holds a DESFire credential
            desfire = frame[4] == 0x03 && desfireKey != null ? new DesfireSession() : null;
            return fragments(handshake(desfire == null ? null : desfire.next()));
        }
        if (frame[0] == 0x40 && frame.length >= 2 && frame[1] == 0x01) disconnected();
        return Collections.emptyList();
    }

    /** Plain TLV: IV, challenge, version (key index, major, minor, build), beacon info (verify, id). */
    private byte[] handshake(byte[] desfireCommand) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv(tlv, 0, phoneIv);
        tlv(tlv, 1, challenge);
        tlv(tlv, 3, new byte[]{1, 1, 0, 0, 1});
        tlv(tlv, 4, new byte[]{(byte) (verify >> 8), (byte) verify, (byte) (id >> 8), (byte) id});
        if (desfireCommand != null) tlv(tlv, 9, desfireCommand);
        return tlv.toByteArray();
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.writeBytes(value);
    }

    private List<byte[]> onMessage(byte[] message) {
        if (plain) return fragments(handler.answer(message));
        if (desfire != null) {
            byte[] next = desfire.onCard(message);
            if (next == null) return refuse();
            return fragments(next);
        }
        try {
            byte[] cipherText = message;
            if (!proven) {
                // the phone's first message opens with ECB-Dec_K(challenge): proof that it holds the key
                if (message.length < 32 || !Arrays.equals(aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", null,
                        Arrays.copyOf(message, 16)), challenge)) {
                    return refuse();
                }
                proven = true;
                cipherText = Arrays.copyOfRange(message, 16, message.length);
            }
            byte[] command = aes(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", phoneIv, cipherText);
            // each side chains from the last 16 bytes of the other side's previous ciphertext
            byte[] answer = handler.answer(command);
            if (answer == null) return Collections.emptyList(); // a handler with nothing more to send: silence
            byte[] reply = aes(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", tail(cipherText), answer);
            phoneIv = tail(reply);
            return fragments(reply);
        } catch (GeneralSecurityException e) {
            return refuse();
        }
    }

    private List<byte[]> refuse() {
        disconnected();
        return Collections.singletonList(END.clone());
    }

    /**
     * The DESFire reader stand-in's logic run against the phone's card over plain framing: its commands go out as
     * notifications, the phone's answers come back as writes. Once authenticated, the phone's wrapped commands are
     * unwrapped, answered by the command handler and wrapped back.
     */
    private final class DesfireSession {
        private final BlockingQueue<byte[]> commands = new LinkedBlockingQueue<>();
        private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
        private final DesfireReaderStub card = new DesfireReaderStub(desfireKey, 0, this::transceive);
        private volatile boolean authenticated;

        DesfireSession() {
            Thread thread = new Thread(() -> {
                try {
                    card.selectService();
                    card.selectApplication(desfireAid);
                    card.authenticateEv2();
                    authenticated = true;
                    commands.add(card.wrapAnswer(new byte[]{(byte) 0x90, 0x00}));
                } catch (Exception e) {
                    commands.add(new byte[0]);
                }
            }, "desfire-reader");
            thread.setDaemon(true);
            thread.start();
        }

        private byte[] transceive(byte[] command) {
            commands.add(command);
            try {
                byte[] answer = answers.poll(5, TimeUnit.SECONDS);
                if (answer == null) throw new IllegalStateException("the phone did not answer");
                return answer;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The next command of the reader, or null when it gave up. */
        byte[] next() {
            try {
                byte[] command = commands.poll(5, TimeUnit.SECONDS);
                return command == null || command.length == 0 ? null : command;
            } catch (InterruptedException e) {
                return null;
            }
        }

        byte[] onCard(byte[] message) {
            if (authenticated && commands.isEmpty()) {
                try {
                    return card.wrapAnswer(handler.answer(card.unwrapCommand(message)));
                } catch (IllegalStateException e) {
                    return null;
                }
            }
            answers.add(message);
            return next();
        }
    }

    /** The reader's own commands: FF INS TYPE LENhi LENlo [data]; FF 30 01 reads its name. */
    private byte[] answerSticker(byte[] command) {
        if (command.length >= 3 && command[0] == (byte) 0xFF && command[1] == 0x30 && command[2] == 0x01) {
            byte[] local = name.getBytes(StandardCharsets.US_ASCII);
            byte[] out = Arrays.copyOf(local, local.length + 2);
            out[local.length] = (byte) 0x90;
            return out;
        }
        return new byte[]{0x6D, 0x00};
    }

    /** Fragments of at most 19 payload bytes, each behind a header (more ? 0x20 : 0) | (seq & 7). */
    private static List<byte[]> fragments(byte[] data) {
        List<byte[]> out = new ArrayList<>();
        int sent = 0;
        int n = 0;
        do {
            int len = Math.min(MAX_PAYLOAD, data.length - sent);
            byte[] frame = new byte[len + 1];
            System.arraycopy(data, sent, frame, 1, len);
            sent += len;
            frame[0] = (byte) ((sent < data.length ? 0x20 : 0) | (n++ & 7));
            out.add(frame);
        } while (sent < data.length);
        return out;
    }

    private byte[] aes(int mode, String transformation, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        if (iv == null) cipher.init(mode, spec);
        else cipher.init(mode, spec, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] tail(byte[] data) {
        return Arrays.copyOfRange(data, data.length - 16, data.length);
    }

    private byte[] randomBytes() {
        byte[] out = new byte[16];
        random.nextBytes(out);
        return out;
    }
}
