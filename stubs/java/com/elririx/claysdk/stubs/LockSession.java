package com.elririx.claysdk.stubs;

import com.oblevex.justinmobile.obscured.ByteArrays;
import com.oblevex.justinmobile.obscured.Direction;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in, not a product part: the lock's side of the secure session and protocol commands that
 * the SDK answers (a lock can't be had here). Written from the SDK's SSP and protocol layers:
 * control packets open a session with two AES-CBC steps under the key number (tag 2) the lock
 * holds, then data packets carry protocol commands, encrypted with the session key once the
 * session is open, each with a CRC-A and 0x80 padding, the IV chaining from one packet to the next.
 */
public class LockSession {

    private static final int BLOCK = 16;

    private final byte[] keyNumber;
    private final SecureRandom random = new SecureRandom();
    private byte[] key;
    private byte[] iv = new byte[BLOCK];
    private final byte[] randomA = new byte[BLOCK];
    private byte[] randomB;
    private boolean inSession;

    public LockSession(byte[] keyNumber) {
        this.keyNumber = keyNumber;
        this.key = keyNumber;
    }

    /** Opens a session: an unencrypted control packet with opcode 1. */
    public byte[] openStep1() {
        return new byte[]{0x01, 0x01};
    }

    /**
     * Reads the phone's encrypted random B and answers with random A and B rotated right, or
     * returns null when the answer does not check under the lock's key number.
     */
    public byte[] openStep2(byte[] response) {
        byte[] body = decrypt(response);
        if (body == null || body.length != 17 || body[0] != 0x01) {
            return null;
        }
        randomB = Arrays.copyOfRange(body, 1, 17);
        random.nextBytes(randomA);
        return encrypt((byte) 0x03, ByteArrays.concat(new byte[]{0x02}, ByteArrays.concat(randomA, ByteArrays.rotate(randomB, Direction.RIGHT))));
    }

    /** Checks the phone's random A rotated right; on success both sides switch to the session key. */
    public boolean openCompleted(byte[] response) {
        byte[] body = decrypt(response);
        if (body == null || body.length != 17 || body[0] != 0x02
                || !Arrays.equals(Arrays.copyOfRange(body, 1, 17), ByteArrays.rotate(randomA, Direction.RIGHT))) {
            return false;
        }
        key = new byte[BLOCK];
        System.arraycopy(randomA, 0, key, 0, 4);
        System.arraycopy(randomB, 0, key, 4, 4);
        System.arraycopy(randomA, 12, key, 8, 4);
        System.arraycopy(randomB, 12, key, 12, 4);
        inSession = true;
        return true;
    }

    /** A protocol command as a data packet, encrypted inside a session. */
    public byte[] command(byte... command) {
        return inSession ? encrypt((byte) 0x02, command) : ByteArrays.concat(new byte[]{0x00}, command);
    }

    /** The protocol answer in a data packet (status first), or null when it does not check. */
    public byte[] answer(byte[] response) {
        if (response == null || response.length < 2) {
            return null;
        }
        return inSession ? decrypt(response) : Arrays.copyOfRange(response, 1, response.length);
    }

    public byte[] getRandomA() {
        return randomA.clone();
    }

    public byte[] getRandomB() {
        return randomB == null ? null : randomB.clone();
    }

    public static byte[] openCommand(byte[] token) {
        return ByteArrays.concat(new byte[]{0x00}, token);
    }

    public static byte[] closeCommand(byte status) {
        return new byte[]{0x01, status};
    }

    public static byte[] readTagCommand(byte tag) {
        return new byte[]{0x02, tag};
    }

    public static byte[] writeTagCommand(byte tag, byte[] value) {
        return ByteArrays.concat(new byte[]{0x03, tag}, value);
    }

    private byte[] encrypt(byte op, byte[] payload) {
        byte[] plain = pad(ByteArrays.concat(payload, crc(payload)));
        byte[] cipherText = aes(Cipher.ENCRYPT_MODE, key, iv, plain);
        iv = Arrays.copyOfRange(cipherText, cipherText.length - BLOCK, cipherText.length);
        return ByteArrays.concat(new byte[]{op}, cipherText);
    }

    private byte[] decrypt(byte[] packet) {
        if (packet == null || packet.length < 1 + BLOCK || (packet.length - 1) % BLOCK != 0) {
            return null;
        }
        byte[] cipherText = Arrays.copyOfRange(packet, 1, packet.length);
        byte[] plain = unpad(aes(Cipher.DECRYPT_MODE, key, iv, cipherText));
        iv = Arrays.copyOfRange(cipherText, cipherText.length - BLOCK, cipherText.length);
        if (plain.length < 2) {
            return null;
        }
        byte[] content = Arrays.copyOf(plain, plain.length - 2);
        return Arrays.equals(crc(content), Arrays.copyOfRange(plain, plain.length - 2, plain.length)) ? content : null;
    }

    static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ISO/IEC 14443-3 CRC_A, least significant byte first. */
    static byte[] crc(byte[] data) {
        int crc = 0x6363;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >>> 8)};
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / BLOCK + 1) * BLOCK);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] unpad(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        if (end > 0 && data[end - 1] == (byte) 0x80) {
            end--;
        }
        return Arrays.copyOf(data, end);
    }
}
