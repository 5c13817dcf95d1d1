/*
 * Sits between a caller and a ProtocolLayer transport and adds an optional encrypted session to
 * each packet. processPacket reads the header byte and decrypts and CRC-checks encrypted packets.
 * It then sends control packets to handleControl for the handshake and key changes, and data
 * packets to handleData, which relays them through the transport. A state machine with the states
 * READY, AUTH_STEP_1 and IN_SESSION decides which control opcodes are accepted, so opcode 0x01
 * then 0x02 must come before encrypted data or a key change (0x03). sessionKey, iv and the two
 * randoms are shared mutable state, and every encryption or decryption replaces iv, chaining CBC
 * across messages.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;

import java.security.SecureRandom;
import java.util.Arrays;

public class SspLayer {

    /**
     * AES block length; padBlock rounds every outgoing plaintext up to a multiple of it.
     */
    private static final int CIPHER_BLOCK_SIZE = 16;
    private static final int CRC_SIZE = 2;

    private byte[] iv;
    /**
     * The transport supplies it in step 1, step 2 derives it from the two randoms, and opcode 0x03
     * overwrites it in place.
     */
    private byte[] sessionKey;
    /**
     * randomA comes from the peer in step 2 and randomB is generated here in step 1; the session
     * key is built from both.
     */
    private byte[] randomA;
    private byte[] randomB;
    private StateMachine stateMachine;
    private SspStateHandler stateHandler;
    public ProtocolLayer transport;

    public SecureRandom random;

    private Logger log = LoggerFactory.getLogger(SspLayer.class);

    /**
     * iv starts as 16 zero bytes, so the first encryption, the step 1 reply, uses that IV with the
     * transport's key.
     */
    public SspLayer(ProtocolLayer transport) {

        log.info("Initializing Salto Security Protocol layer");

        initStateMachine();

        this.transport = transport;
        iv = new byte[16];
        Arrays.fill(iv, (byte) 0x00);
        random = new SecureRandom();

        log.info("Salto Security Protocol layer initialized");

    }

    /**
     * READY is the start state, and openSessStep1 leads to AUTH_STEP_1. The openSessError and
     * openSessCompleted transitions, attached through withSources, lead back to READY or on to
     * IN_SESSION.
     */
    private void initStateMachine() {

        State readyState = State.startingAt(SspState.READY);

        Transition step1Transition = State.forEvent(SspEvent.openSessStep1).transition(SspState.AUTH_STEP_1);
        Transition errorTransition = State.forEvent(SspEvent.openSessError).transition(SspState.READY);
        errorTransition.withSources();
        step1Transition.withSources(
                errorTransition,
                State.forEvent(SspEvent.openSessCompleted).transition(SspState.IN_SESSION));

        stateMachine = readyState.buildDefault(step1Transition);
        stateMachine.setDefaultHandler(new DefaultHandler());

        stateHandler = new SspStateHandler(this);
        stateMachine.start(true, stateHandler);

    }

    /**
     * A clear bit 1 in the header means plaintext; header 0x03 has it set, so it is treated as
     * encrypted.
     */
    private boolean isUnencrypted(byte[] packet) {

        return (packet[0] & 0b00000010) != 0b00000010;

    }

    /**
     * Dispatches on the opcode in byte 1 and returns the whole reply packet. 0x03 needs an open
     * session, 0x04 gets a fixed plaintext reply, and 0x00 or any unknown opcode throws.
     */
    private byte[] handleControl(@NonNull byte[] packet, boolean encrypted) {

        byte[] response;
        byte controlOpCode = packet[1];

        switch (controlOpCode) {

            case (byte) 0x00:

                throw new FrameException("SSP Error - Received SSPError Control packet");

            case (byte) 0x01:

                // Received an SSPOpenSessionsStep1

                if (stateHandler.getState() != SspState.READY) {
                    throw new FrameException("SSP Error - Inconsistent machine state");
                }

                if (encrypted) {
                    throw new FrameException("SSP Error - SSPOpenSessionStep1 shouldn't have been encrypted");
                }

                // Obtains the initial key from the transport level
                sessionKey = transport.getKeyNumber();

                randomB = new byte[16];
                random.nextBytes(randomB);
                log.info("SSP layer, Step 1, RandomB generated");

                // The plaintext is 0x01, randomB (16 bytes) and a CRC (2 bytes), 19 bytes in all.
                // padBlock makes it 32, and the 0x03 header brings the response to 33. Header 0x03
                // sets both the control bit and the encrypted bit.
                byte[] body1 = new byte[17];
                body1[0] = (byte) 0x01;
                System.arraycopy(randomB, 0, body1, 1, randomB.length);
                byte[] crc1 = computeCrc(body1);
                log.info("SSP layer, Step 1, crc: " + ByteArrays.toHex(crc1));
                byte[] data1 = new byte[19];
                System.arraycopy(body1, 0, data1, 0, body1.length);
                System.arraycopy(crc1, 0 , data1, body1.length, crc1.length);
                byte[] encryptedData1 = encrypt(padBlock(data1));
                // The last ciphertext block becomes the IV for the next message in either
                // direction.
                System.arraycopy(encryptedData1, encryptedData1.length - 16, iv, 0, 16);
                log.info("SSP layer, Step 1, IV is now: " + ByteArrays.toHex(iv));
                response = new byte[33];
                response[0] = 0x03;
                System.arraycopy(encryptedData1, 0, response, 1, encryptedData1.length);

                try {
                    // process is called only after the reply is built, so an exception above
                    // leaves the state unchanged.
                    stateMachine.process(SspEvent.openSessStep1, stateHandler);
                } catch (Exception e) {
                    throw new FrameException("SSP Error - SSPSetKeyValue shouldn't have been encrypted");
                }

                break;

            case (byte) 0x02:

                // Received an SSPOpenSessionsStep2

                if (stateHandler.getState() != SspState.AUTH_STEP_1) {
                    throw new FrameException("SSP Error - Inconsistent machine state");
                }

                if (!encrypted) {
                    stateHandler.fire(SspEvent.openSessError);
                    throw new FrameException("SSP Error - SSPOpenSessionStep2 should've been encrypted");
                }

                randomA = new byte[16];
                // In the decrypted step 2 packet, randomA is at bytes 2 to 17 and randomB' at
                // bytes 18 to 33.
                System.arraycopy(packet, 2, randomA, 0, 16);
                log.info("SSP layer, Step 2, RandomA received");

                byte[] randomBPrime = new byte[16];
                System.arraycopy(packet, 18, randomBPrime, 0, 16);
                log.info("SSP layer, Step 2, RandomB' received");

                // The peer must return randomB rotated right by ByteArrays.rotate; any differing
                // byte fires openSessError and throws.
                byte[] calculatedRandomBPrime = ByteArrays.rotate(randomB, Direction.RIGHT);

                for (int i = 0; i < 16; i++) {
                    if (calculatedRandomBPrime[i] != randomBPrime[i]) {
                        stateHandler.fire(SspEvent.openSessError);
                        throw new FrameException("SSP Error - RandomB' mismatch");
                    }
                }

                // The reply returns randomA rotated the same way, in the same 19-byte plaintext
                // and 33-byte response layout as step 1, but with opcode 0x02.
                byte[] randomAPrime = ByteArrays.rotate(randomA, Direction.RIGHT);
                log.info("SSP layer, Step 2, built RandomA'");
                byte[] body = new byte[17];
                body[0] = (byte) 0x02;
                System.arraycopy(randomAPrime, 0, body, 1, randomAPrime.length);
                byte[] crc = computeCrc(body);
                log.info("SSP layer, Step 2, crc: " + ByteArrays.toHex(crc));
                byte[] data = new byte[19];
                System.arraycopy(body, 0, data, 0, 17);
                System.arraycopy(crc, 0 , data, 17, crc.length);

                // This is still encrypted with the step 1 key, because sessionKey is replaced only
                // further down.
                byte[] encryptedData = encrypt(padBlock(data));
                System.arraycopy(encryptedData, encryptedData.length - 16, iv, 0, 16);
                log.info("SSP layer, Step 2, IV is now: " + ByteArrays.toHex(iv));
                response = new byte[33];
                response[0] = 0x03;
                System.arraycopy(encryptedData, 0, response, 1, encryptedData.length);

                try {
                    stateMachine.process(SspEvent.openSessCompleted, stateHandler);
                } catch (Exception e) {
                    throw new FrameException("SSP Error - SSPSetKeyValue shouldn't have been encrypted");
                }

                // The key is four 4-byte slices: randomA[0..3], randomB[0..3], randomA[12..15] and
                // randomB[12..15]. Key byte 8 is randomA[12], and byte 15 is randomB[15].
                sessionKey = new byte[16];
                System.arraycopy(randomA, 0, sessionKey, 0, 4);
                System.arraycopy(randomB, 0, sessionKey, 4, 4);
                System.arraycopy(randomA, 12, sessionKey, 8, 4);
                System.arraycopy(randomB, 12, sessionKey, 12, 4);

                log.info("SSP layer, Step 2, SessionKey derived");

                break;

            case (byte) 0x04:

                // Opcode 0x04 must be plaintext and is answered with 01 04 01 02 in any state.
                if (encrypted) {
                    throw new FrameException("SSP Error - SSPSetKeyValue shouldn't have been encrypted");
                }
                response = new byte[4];
                response[0] = 0x01;
                response[1] = 0x04;
                response[2] = 0x01;
                response[3] = 0x02;
                break;

            case (byte) 0x03:

                // Received an SSPSetKeyValue
                if (stateHandler.getState() != SspState.IN_SESSION) {
                    throw new FrameException("SSP Error - Inconsistent machine state");
                }

                if (!encrypted) {
                    throw new FrameException("SSP Error - SSPSetKeyValue should've been encrypted");
                }

                byte key = (byte) 0x03;
                // The new key comes from bytes 3 to 18 of the decrypted packet and is copied into
                // the existing 16-byte array, which IN_SESSION guarantees step 2 created.
                System.arraycopy(packet, 3, sessionKey, 0, 16);
                log.info("SSP layer, SetKeyValue, key updated");
                // The acknowledgement is opcode 0x03 plus its CRC, 3 bytes padded to one block,
                // encrypted under the key just set.
                byte[] body2 = new byte[1];
                body2[0] = key;
                byte[] crc2 = computeCrc(body2);
                byte[] data2 = new byte[3];
                System.arraycopy(body2, 0, data2, 0, 1);
                System.arraycopy(crc2, 0, data2, 1, crc2.length);
                byte[] encryptedData2 = encrypt(padBlock(data2));
                System.arraycopy(encryptedData2, encryptedData2.length - 16, iv, 0, 16);
                log.info("SSP layer, SetKeyValue, IV is now: " + ByteArrays.toHex(iv));
                response = new byte[33];
                response[0] = 0x03;
                System.arraycopy(encryptedData2, 0, response, 1, encryptedData2.length);

                break;

            default:

                throw new FrameException("SSP Error - Unknown Control OpCode 0x" + ByteArrays.byteToHex(controlOpCode));

        }

        return response;

    }

    private boolean isControl(byte[] packet) {

        return (packet[0] & 0b00000001) == 1;

    }

    /**
     * Strips the header, passes the rest to the transport and puts the same header byte back on
     * the reply. Encrypted data is accepted only in IN_SESSION. Its reply gets a CRC, padding and
     * encryption, and the IV advances as for control replies.
     */
    private byte[] handleData(@NonNull byte[] packet, boolean encrypted) {

        byte[] response;

        if (encrypted && stateHandler.getState() != SspState.IN_SESSION) {
            throw new FrameException("SSP Error - Encrypted data received without a session in progress");
        }

        if (encrypted) {

            byte op = packet[0];
            byte[] data = new byte[packet.length - 1];
            System.arraycopy(packet, 1, data, 0, packet.length - 1);

            byte[] auxValue = transport.processPacket(data, true);
            // The plaintext is the transport output followed by its CRC, so 5 bytes become 7 and
            // are then padded to 16.
            byte[] plainResponse = new byte[auxValue.length + 2];
            System.arraycopy(auxValue, 0, plainResponse, 0, auxValue.length);

            byte[] crc = computeCrc(auxValue);
            System.arraycopy(crc, 0, plainResponse, auxValue.length, crc.length);

            byte[] auxResponse = padBlock(plainResponse);

            byte[] encryptedResponse = encrypt(auxResponse);
            System.arraycopy(encryptedResponse, encryptedResponse.length - 16, iv, 0, 16);
            log.info("SSP layer, encrypted data processing, IV is now: " + ByteArrays.toHex(iv));

            response = new byte[encryptedResponse.length + 1];
            response[0] = op;
            System.arraycopy(encryptedResponse, 0, response, 1, encryptedResponse.length);

        } else {

            byte op = packet[0];
            byte[] data = new byte[packet.length - 1];
            System.arraycopy(packet, 1, data, 0, packet.length - 1);

            byte[] auxValue = transport.processPacket(data, false);
            response = new byte[auxValue.length + 1];
            response[0] = op;
            System.arraycopy(auxValue, 0, response, 1, auxValue.length);
        }

        return response;

    }

    /**
     * Expects a header, then content, then a 2-byte CRC, and the CRC covers only the content. A
     * 20-byte packet is checked over bytes 1 to 17 against bytes 18 and 19.
     */
    private boolean isValidCrc(byte[] packet) {

        byte[] receivedCRC = new byte[CRC_SIZE];

        System.arraycopy(packet, packet.length - CRC_SIZE, receivedCRC, 0, CRC_SIZE);
        log.info("SSP layer, isValidCRC - receivedCRC': " + ByteArrays.toHex(receivedCRC));
        byte[] receivedContent = new byte[packet.length - 3];

        System.arraycopy(packet, 1, receivedContent, 0, packet.length - 3);
        log.info("SSP layer, isValidCRC - receivedContent length: " + receivedContent.length);

        byte[] calculatedCRC = computeCrc(receivedContent);

        log.info("SSP layer, isValidCRC - calculatedCRC': " + ByteArrays.toHex(calculatedCRC));

        for (int i = 0; i < CRC_SIZE; i++) {
            if (receivedCRC[i] != calculatedCRC[i]) {
                return false;
            }
        }

        return true;

    }

    /**
     * Decrypts everything after the header and keeps the header byte at index 0; no padding is
     * removed here. iv moves to the last 16 ciphertext bytes only after decryption, because
     * decryption needs the previous IV.
     */
    private byte[] decryptPacket(byte[] packet) {

        byte[] decryptedPacket;
        byte[] result;
        byte[] content = new byte[packet.length - 1];
        System.arraycopy(packet, 1, content, 0, packet.length - 1);

        try {
            decryptedPacket = decrypt(content);
            result = new byte[packet.length];
            result[0] = packet[0];
            System.arraycopy(decryptedPacket, 0, result, 1, decryptedPacket.length);
        } catch (Exception e) {
            throw new FrameException("SSP Error - Cannot decrypt package");
        }

        byte[] newIV = new byte[16];
        System.arraycopy(packet, packet.length - 16, newIV, 0, 16);
        iv = newIV;

        return result;

    }

    /**
     * AES-CBC with sessionKey and the current iv and no cipher padding, so the input must already
     * be padBlock output. Any cipher error becomes a FrameException.
     */
    private byte[] encrypt(byte[] data) {

        byte[] encryptedData;

        try {
            encryptedData = AesCipher.encryptAesWithPadding(data, sessionKey, iv, CipherMode.CBC, CipherPadding.NoPadding);
        } catch (Exception e) {
            throw new FrameException("SSP Error - encrypt error");
        }

        return encryptedData;

    }

    private byte[] decrypt(byte[] data) {

        try {
            return AesCipher.decryptAes(data, sessionKey, iv, CipherMode.CBC, CipherPadding.NoPadding);
        } catch (Exception e) {
            throw new FrameException("SSP Error - decrypt error");
        }

    }

    /**
     * Returns a two-byte checksum, low byte first. The register starts at 0x6363, and each byte is
     * folded in as its low nibble, then its high nibble. Empty input gives {0x63, 0x63}.
     */
    private byte[] computeCrc(byte[] data) {

        int fcs = 0x6363;
        byte dataByte;
        int fcsPrime;

        for (int i = 0; i < data.length; i++) {
            dataByte = data[i];
            fcsPrime = ((fcs ^ dataByte) & 0x0F) * 0x1081;
            fcs = (fcsPrime ^ (fcs >> 4));
            fcsPrime = (fcs >> 4) ^ ((((dataByte >> 4) ^ fcs) & 0x0F) * 0x1081);
            fcs = fcsPrime;
        }

        fcs = fcs & 0xFFFF;

        byte[] result = new byte[2];
        result[0] = (byte) (fcs & 0xFF);
        result[1] = (byte) ((fcs >> 8) & 0xFF);

        return result;

    }

    private byte[] stripCrc(byte[] data) {
        byte[] result = new byte[data.length - CRC_SIZE];
        System.arraycopy(data, 0, result, 0, data.length - CRC_SIZE);
        return result;
    }

    /**
     * Appends 0x80 then zeros up to the next 16-byte boundary, adding a whole block when the data
     * is already aligned. 19 bytes become 32 with 0x80 at index 19, 16 bytes become 32 with 0x80
     * at index 16, and 3 bytes become 16.
     */
    private byte[] padBlock(byte[] data) {

        int remainder = data.length % CIPHER_BLOCK_SIZE;
        byte[] result;

        if (remainder != 0) {
            result = new byte[data.length + CIPHER_BLOCK_SIZE - remainder];
            Arrays.fill(result, (byte) 0x00);
            System.arraycopy(data, 0, result  ,0, data.length);
            result[data.length] = (byte) 0x80;
        } else {
            byte[] pad = new byte[CIPHER_BLOCK_SIZE];
            Arrays.fill(pad, (byte) 0x00);
            pad[0] = (byte) 0x80;
            result = ByteArrays.concat(data, pad);
        }

        return result;

    }

    /**
     * Reverses padBlock by dropping trailing zeros and then one 0x80 if present; data without the
     * marker only loses its trailing zeros.
     */
    private byte[] unpadBlock(byte[] data) {

        int i = data.length - 1;
        while (i >= 0 && data[i] == 0x00) {
            i--;
        }

        if (data[i] == (byte) 0x80) {
            i--;
        }

        return Arrays.copyOf(data, i + 1);

    }

    /**
     * Needs at least 2 bytes. An encrypted packet is decrypted, unpadded and CRC-checked, and the
     * CRC is removed before dispatch, so both handlers see only the header and plaintext. Bit 0 of
     * the header then chooses control or data.
     */
    public byte[] processPacket(@NonNull byte[] packet) {

        byte[] processedPacket;

        log.info("SSP layer, treating packet: " + ByteArrays.toHex(packet));

        if (packet.length < 2) {
            throw new FrameException("SSP Error - Invalid SSP packet size");
        }

        boolean isEncrypted = !isUnencrypted(packet);

        if (isEncrypted) {
            byte[] rawDecryptedPacket = unpadBlock(decryptPacket(packet));
            if (!isValidCrc(rawDecryptedPacket)) {
                throw new FrameException("SSP Error - Invalid CRC");
            }
            packet = stripCrc(rawDecryptedPacket);
        }

        if (isControl(packet)) {
            processedPacket = handleControl(packet, isEncrypted);
        } else {
            processedPacket = handleData(packet, isEncrypted);
        }

        log.info("SSP layer, responding packet: " + ByteArrays.toHex(processedPacket));

        return processedPacket;

    }

}
