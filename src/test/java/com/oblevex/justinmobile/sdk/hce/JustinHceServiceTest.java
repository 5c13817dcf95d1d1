/*
 * Plays a reader and a lock against JustinHceService: NfcReader carries frames to the service, and
 * LockSession builds the lock's commands and reads its answers. HceConfiguration, set before each
 * test, supplies the key for KEY_ID and records outcomes as "result <status> <keyId>" or "error
 * <code> <keyId>", which the tests read after the reader deactivates.
 */
package com.oblevex.justinmobile.sdk.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elririx.claysdk.stubs.LockSession;
import com.elririx.claysdk.stubs.NfcReader;
import com.oblevex.justinmobile.obscured.ByteArrays;
import com.oblevex.justinmobile.obscured.KeyRetriever;
import com.oblevex.justinmobile.obscured.ResultCallback;
import com.oblevex.justinmobile.sdk.ble.BleHost;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.oblevex.justinmobile.sdk.model.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JustinHceServiceTest {

    static final byte[] AID = {(byte) 0xF0, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, 0x01, 0x00};
    /**
     * These are ISO 7816-4 status words: 90 00 for success, 6F 00 for an error with no precise
     * diagnosis; the last test gets the latter by changing byte 5 of AID.
     */
    static final byte[] OK = {(byte) 0x90, 0x00};
    static final byte[] UNKNOWN = {0x6F, 0x00};
    /** The key id whose token is 01..08, and the token itself. */
    static final String KEY_ID = "0G8310K61mZKR1";
    static final byte[] TOKEN = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Matches tag 20's value in KEY_HEX, whose 80 hex sevens make 40 bytes of 0x77; the static
     * block below fills it.
     */
    static final byte[] LONG_VALUE = new byte[40];
    /** Tags 0 to 2, tag 20 readable without a session (40 bytes), tag 05 readable in a session only. */
    static final String KEY_HEX = BleHost.KEY_HEX + "C32C14DF2028" + new String(new char[80]).replace('\0', '7') + "C30504C502AABB";

    private final List<String> outcomes = new ArrayList<String>();
    private Result result;

    static {
        Arrays.fill(LONG_VALUE, (byte) 0x77);
    }

    /**
     * HceConfiguration's setters are static, so every test sets all three again before it runs.
     */
    @Before
    public void configure() {
        HceConfiguration.setKeyRetriever(new KeyRetriever() {
            @Override
            public MobileKey retrieveKey(String keyId) {
                try {
                    // Only KEY_ID yields a key; other ids get null. A parse failure fails the test
                    // rather than passing null on.
                    return KEY_ID.equals(keyId) ? new MobileKey(KEY_HEX) : null;
                } catch (JustinException e) {
                    throw new AssertionError(e);
                }
            }
        });
        HceConfiguration.setMobileKeyInRWMode(true);
        HceConfiguration.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result r, String keyId) {
                result = r;
                outcomes.add("result " + r.getStatus() + " " + keyId);
            }

            @Override
            public void onError(JustinException error, String keyId) {
                outcomes.add("error " + error.getErrorCode() + " " + keyId);
            }
        });
    }

    /**
     * maxRequestData and le bound the data per request and per answer; the chaining test passes 4
     * and 16.
     */
    private static NfcReader reader(int maxRequestData, int le) {
        return new NfcReader(Robolectric.setupService(JustinHceService.class), maxRequestData, le);
    }

    /**
     * Frames the command as the lock's session does, carries it through the service and reads the
     * answer back; its first byte is the status, 0 on success here.
     */
    private static byte[] send(NfcReader reader, LockSession lock, byte[] command) {
        return lock.answer(reader.exchange(lock.command(command)));
    }

    @Test
    public void anExchangeEndsInTheResultForTheKey() throws Exception {
        NfcReader reader = reader(64, 0xFF);
        LockSession lock = new LockSession(BleHost.KEY_NUMBER);
        byte[] mask = Arrays.copyOf(TOKEN, 13);
        byte[] record = BleHost.KEY_NUMBER;
        // Status 00, then tag C2 of 0x0D = 13 bytes (the token padded with zeros) and tag C1 of
        // 0x10 = 16 bytes (the key number): 34 bytes written to tag 0B.
        byte[] audit = ByteArrays.concat(new byte[]{0x00, (byte) 0xC2, 0x0D}, ByteArrays.concat(mask,
                ByteArrays.concat(new byte[]{(byte) 0xC1, 0x10}, record)));

        assertArrayEquals(OK, reader.select(AID));
        assertArrayEquals(new byte[]{0}, send(reader, lock, LockSession.openCommand(TOKEN)));
        assertArrayEquals(new byte[]{0}, send(reader, lock, LockSession.writeTagCommand((byte) 0x0B, audit)));
        assertArrayEquals(new byte[]{0}, send(reader, lock, LockSession.closeCommand((byte) 0x02)));
        reader.deactivate();

        // The status 2 comes from CLOSE, and the audit is mask then record, 29 bytes, once the
        // Base64 and JSON are undone.
        assertEquals(Collections.singletonList("result 2 " + KEY_ID), outcomes);
        assertArrayEquals(ByteArrays.concat(mask, record), BleHost.auditOf(result));
    }

    @Test
    public void requestsAndAnswersLongerThanAFrameAreChained() {
        // Each frame carries 4 request bytes and 16 answer bytes, well below the 41-byte answer
        // (status plus 40) to the tag-20 read.
        NfcReader reader = reader(4, 16);
        LockSession lock = new LockSession(BleHost.KEY_NUMBER);

        assertArrayEquals(OK, reader.select(AID));
        assertArrayEquals(new byte[]{0}, send(reader, lock, LockSession.openCommand(TOKEN)));
        assertArrayEquals(ByteArrays.concat(new byte[]{0}, LONG_VALUE),
                send(reader, lock, LockSession.readTagCommand((byte) 0x20)));
    }

    @Test
    public void aSecureSessionOpensTagsThatNeedIt() {
        NfcReader reader = reader(64, 0xFF);
        LockSession lock = new LockSession(BleHost.KEY_NUMBER);

        assertArrayEquals(OK, reader.select(AID));
        assertArrayEquals(new byte[]{0}, send(reader, lock, LockSession.openCommand(TOKEN)));
        assertArrayEquals("no second OPEN", new byte[]{1}, send(reader, lock, LockSession.openCommand(TOKEN)));
        assertArrayEquals("outside a session", new byte[]{1}, send(reader, lock, LockSession.readTagCommand((byte) 0x05)));

        // The handshake frames go through exchange as they are, without send's framing;
        // openCompleted must accept the service's last reply.
        byte[] step2 = lock.openStep2(reader.exchange(lock.openStep1()));
        assertTrue(lock.openCompleted(reader.exchange(step2)));
        // Inside the session, tag 05 reads as AA BB, its value in KEY_HEX.
        assertArrayEquals(new byte[]{0, (byte) 0xAA, (byte) 0xBB}, send(reader, lock, LockSession.readTagCommand((byte) 0x05)));
        assertArrayEquals(new byte[]{0}, send(reader, lock, LockSession.closeCommand((byte) 0x00)));
        assertArrayEquals("no CLOSE once closed", new byte[]{1}, send(reader, lock, LockSession.closeCommand((byte) 0x00)));
    }

    @Test
    public void badSelectsKeysAndFramesAreRefused() {
        NfcReader reader = reader(64, 0xFF);
        LockSession lock = new LockSession(BleHost.KEY_NUMBER);
        byte[] otherVersion = AID.clone();
        otherVersion[5] = 0x02;

        assertArrayEquals(UNKNOWN, reader.select(otherVersion));
        assertArrayEquals(OK, reader.select(AID));
        // Eight zero bytes match no key id: status 2, and no outcome follows from it.
        assertArrayEquals("unknown key id", new byte[]{2}, send(reader, lock, LockSession.openCommand(new byte[8])));
        assertArrayEquals("malformed frame", UNKNOWN, reader.transmit(new byte[]{0x00, 0x01, 0x00, 0x00, 0x05, 0x00}));
        assertArrayEquals(OK, reader.select(AID));
        assertArrayEquals(new byte[]{0}, send(reader, lock, LockSession.openCommand(TOKEN)));
        reader.deactivate();
        // Opened but never written, so deactivation reports error 400 for KEY_ID; the single entry
        // shows that the bad key and the bad frame added none.
        assertEquals("the result tag holds no status yet", Collections.singletonList("error 400 " + KEY_ID), outcomes);
    }
}
