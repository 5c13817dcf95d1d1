package com.elririx.claysdk.stubs;

import android.nfc.cardemulation.HostApduService;

import com.oblevex.justinmobile.obscured.ByteArrays;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in, not a product part: a lock acting as an NFC reader (a device that can't be had here),
 * talking to the phone's card emulation service. It selects the application by AID and carries
 * each secure-session packet in ISO 7816-4 frames: requests longer than its frame size go out as
 * chained parts (CLA 10, INS C2) before the last simple request, and answers longer than its Le
 * are collected with GET RESPONSE while the card reports 61xx.
 */
public class NfcReader {

    private final HostApduService card;
    private final int maxRequestData;
    private final int le;

    public NfcReader(HostApduService card, int maxRequestData, int le) {
        this.card = card;
        this.maxRequestData = maxRequestData;
        this.le = le;
    }

    /** Sends one APDU and returns the card's answer as it is. */
    public byte[] transmit(byte... apdu) {
        return card.processCommandApdu(apdu, null);
    }

    /** SELECT by name of the given AID; returns the card's status words. */
    public byte[] select(byte[] aid) {
        return transmit(ByteArrays.concat(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, (byte) aid.length}, aid));
    }

    /** Sends one packet, split into frames as needed; returns the answering packet, or null on an error status. */
    public byte[] exchange(byte[] packet) {
        int offset = 0;
        while (packet.length - offset > maxRequestData) {
            byte[] answer = transmit(frame(0x10, Arrays.copyOfRange(packet, offset, offset + maxRequestData), false));
            if (!isSuccess(answer)) {
                return null;
            }
            offset += maxRequestData;
        }
        byte[] answer = transmit(frame(0x00, Arrays.copyOfRange(packet, offset, packet.length), true));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            data.write(answer, 0, answer.length - 2);
            if (isSuccess(answer)) {
                return data.toByteArray();
            }
            if (answer[answer.length - 2] != 0x61) {
                return null;
            }
            answer = transmit(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, (byte) le});
        }
    }

    /** The field is gone: the card is deactivated. */
    public void deactivate() {
        card.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
    }

    private byte[] frame(int cla, byte[] data, boolean withLe) {
        byte[] apdu = Arrays.copyOf(new byte[]{(byte) cla, (byte) 0xC2, 0x00, 0x00, (byte) data.length},
                5 + data.length + (withLe ? 1 : 0));
        System.arraycopy(data, 0, apdu, 5, data.length);
        if (withLe) {
            apdu[apdu.length - 1] = (byte) le;
        }
        return apdu;
    }

    private static boolean isSuccess(byte[] answer) {
        return answer.length >= 2 && answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0x00;
    }
}
