package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.hce.HceConfiguration;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.oblevex.justinmobile.sdk.model.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The session state machine as Iso7816Layer drives it: OPEN moves READY to CONNECTED, CLOSE moves
 * it back, and the result reaches the callback on disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class Iso7816LayerTest {

    static final String KEY_HEX = "C00101" + "C1081122334455667788" + "C2100102030405060708090A0B0C0D0E0F10";

    private final List<String> requestedIds = new ArrayList<String>();
    private final List<Result> results = new ArrayList<Result>();

    /** A simple ISO 7816-4 request carrying one unencrypted SSP data packet. */
    private static byte[] frame(byte... protocolPacket) {
        byte[] apdu = new byte[protocolPacket.length + 7];
        apdu[1] = (byte) 0xC1;
        apdu[4] = (byte) (protocolPacket.length + 1);
        System.arraycopy(protocolPacket, 0, apdu, 6, protocolPacket.length);
        apdu[apdu.length - 1] = (byte) 0xFF;
        return apdu;
    }

    @Test
    public void openThenCloseRunsTheSessionAndDeliversTheResult() throws Exception {
        HceConfiguration.setKeyRetriever(new KeyRetriever() {
            @Override
            public MobileKey retrieveKey(String keyId) {
                requestedIds.add(keyId);
                try {
                    return new MobileKey(KEY_HEX);
                } catch (JustinException e) {
                    throw new AssertionError(e);
                }
            }
        });
        HceConfiguration.setMobileKeyInRWMode(true);
        HceConfiguration.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result, String keyId) {
                results.add(result);
            }

            @Override
            public void onError(JustinException error, String keyId) {
                throw new AssertionError("error " + error.getErrorCode());
            }
        });
        Iso7816Layer layer = new Iso7816Layer(StackVersion.STACK_0100);

        byte[] open = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        assertArrayEquals(new byte[]{0, 0, (byte) 0x90, 0}, layer.process(frame(open)));
        // A second OPEN while CONNECTED is refused.
        assertArrayEquals(new byte[]{0, 1, (byte) 0x90, 0}, layer.process(frame(open)));
        assertArrayEquals(new byte[]{0, 0, (byte) 0x90, 0}, layer.process(frame((byte) 1, (byte) 0)));
        // Back in READY, only OPEN is accepted.
        assertArrayEquals(new byte[]{0, 1, (byte) 0x90, 0}, layer.process(frame((byte) 1, (byte) 0)));
        assertEquals(1, requestedIds.size());

        layer.disconnect();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getStatus());
        assertNull(results.get(0).getData());
    }
}
