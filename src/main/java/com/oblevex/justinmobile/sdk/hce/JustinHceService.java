package com.oblevex.justinmobile.sdk.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.oblevex.justinmobile.obscured.FrameException;
import com.oblevex.justinmobile.obscured.Iso7816Layer;
import com.oblevex.justinmobile.obscured.Layer;
import com.oblevex.justinmobile.obscured.StackVersion;
import com.oblevex.justinmobile.obscured.StackVersionDetector;

/**
 * Card emulation entry point: a SELECT AID names the protocol version and starts a new stack,
 * every later APDU goes to it, and deactivation ends the exchange and delivers its result to
 * {@link HceConfiguration}'s callback.
 */
public class JustinHceService extends HostApduService {

    private final StackVersionDetector versionDetector = new StackVersionDetector();
    private Layer layer;

    /**
     * Matches CLA 00, INS A4 and P1 04, which is select by name. P2 and the rest are not checked,
     * and fewer than 4 bytes never match.
     */
    private static boolean isSelectAid(byte[] apdu) {
        return apdu != null && apdu.length >= 4 && apdu[0] == 0x00 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04;
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        if (isSelectAid(commandApdu)) {
            StackVersion version = versionDetector.determineStackVersion(commandApdu);
            // Every SELECT drops the previous stack, even one that names an unknown version.
            layer = null;
            if (version != StackVersion.STACK_UNKNOWN) {
                try {
                    layer = new Iso7816Layer(version);
                } catch (FrameException e) {
                    // When a stack cannot be built, the error status is returned and layer stays
                    // null, so later APDUs also get the error status.
                    return Iso7816Layer.errorStatus();
                }
            }
            // An unknown version also answers with its own status bytes and leaves no stack.
            return version.getStatusBytes();
        }
        // Commands that arrive before a successful SELECT get the error status.
        if (layer == null) {
            return Iso7816Layer.errorStatus();
        }
        return layer.process(commandApdu);
    }

    @Override
    public void onDeactivated(int reason) {
        if (layer != null) {
            // disconnect runs before the layer is dropped. A later APDU without a new SELECT gets
            // the error status.
            layer.disconnect();
            layer = null;
        }
    }
}
