/*
 * Connects raw APDU traffic to key handling. The constructor builds a ProtocolStack for the given
 * version, and processCommand forwards each command APDU to that stack. lookupPair loads the
 * selected key through the configured KeyRetriever, and finish turns the key's result tag into a
 * call on the configured ResultCallback. These methods share the fields below, so lookupPair must
 * have loaded a key before finish can report anything.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Pair;

import com.oblevex.justinmobile.sdk.common.OpResult;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.hce.HceConfiguration;
import com.oblevex.justinmobile.sdk.model.MobileKey;

public class HceStackCoordinator implements MobileKeyProvider, Marker
{
    private Logger log;
    private ProtocolStack stack;
    private KeyRetriever keyRetriever;
    private MobileKey mobileKey;
    private String keyHexData;
    private String selectedKeyId;
    /**
     * Reported for any failure without a specific code, such as an empty result tag or an unmapped
     * status; setErrorCode overrides it.
     */
    private int defaultErrorCode = 400;

    /**
     * Main constructor
     *
     * @param stackVersion Stack version to boot.
     */
    public HceStackCoordinator(StackVersion stackVersion)
    {
        log = LoggerFactory.getLogger(HceStackCoordinator.class);
        log.info("Initializing HceStackCoordinator layer");

        switch (stackVersion)
        {
            case STACK_0100:
                this.stack = new ProtocolStack(this, this);
                this.keyRetriever = HceConfiguration.getKeyRetriever();
                if (this.keyRetriever != null)
                {
                    log.info("HceStackCoordinator booting JustIN Mobile Protocol v1");
                }
                else
                {
                    // Without a retriever lookupPair would have no way to load keys, so
                    // construction fails at once.
                    throw new FrameException("Cannot retrieve Key: No KeyRetriever defined");
                }
                break;
            // No stack is built for an unknown version, so every later processCommand call throws
            // FrameException.
            case STACK_UNKNOWN:
                log.error("HceStackCoordinator error: Unknown stack version");
                break;
        }
        log.info("HceStackCoordinator layer initialized");
    }

    private void deliverResult()
    {
        // Each guard below only logs and returns, so the user callback gets neither a result nor
        // an error in these cases.
        if (mobileKey == null)
        {
            log.info("HceStackCoordinator error: Process completed prior to obtaining a key");
            return;
        }

        TagId tagId = new TagId(TagId.ELEVEN_ID);

        if (!mobileKey.containsKeyTag(tagId))
        {
            log.error("HceStackCoordinator error: Key doesn't contain no result nor audit data!");
            return;
        }

        ResultCallback callback = HceConfiguration.getResultCallback();
        if (callback == null)
        {
            log.error("HceStackCoordinator error: No user callback defined!");
            return;
        }

        if (selectedKeyId == null)
        {
            log.error("HceStackCoordinator error: Opening failed prior to selecting a key!");
            return;
        }

        TagEntry result = mobileKey.getKeyTag(tagId);
        keyHexData.equalsIgnoreCase(mobileKey.buildHexData());

        JustinException error;

        // A null or zero-length tag value goes to the else branch and reports defaultErrorCode.
        if (result.getValue() != null && result.getValue().length > 0)
        {

            AuditTrail auditTrail = new AuditTrail(result.getValue());
            Byte status = auditTrail.getStatus();

            OpResult.Group group = OpResult.getGroup(status);

            // Both accepted and rejected statuses are delivered as a Result; only statuses in
            // other groups become an error.
            if (group == OpResult.Group.ACCEPTED
                    || group == OpResult.Group.REJECTED)
            {
                callback.onResult(auditTrail.toResult(), selectedKeyId);
                return;
            }

            // For example, status 1 reports error 414 and status 5 reports 402, while any other
            // status, such as 7, reports defaultErrorCode (400 unless changed).
            switch (status)
            {
                case 1:
                    error = new JustinException(414);
                    break;
                case 5:
                    error = new JustinException(402);
                    break;
                default:
                    error = new JustinException(defaultErrorCode);
            }

        }
        else
        {
            error = new JustinException(defaultErrorCode);
        }

        callback.onError(error, selectedKeyId);
    }

    @Override
    public Pair lookupPair(String keyId)
    {
        // The ID is stored before retrieval, so it stays set even when the retriever returns null
        // and this method throws.
        this.selectedKeyId = keyId;
        this.mobileKey = keyRetriever.retrieveKey(selectedKeyId);

        // The returned pair couples the key with the read-write flag read from HceConfiguration at
        // lookup time.
        Boolean rwMode = HceConfiguration.isMobileKeyInRWMode();
        if (mobileKey != null)
        {
            // Hex snapshot of the key as it was loaded, taken before the key is handed out in the
            // pair.
            keyHexData = mobileKey.buildHexData();
            return new Pair<>(mobileKey, rwMode);
        }
        throw new FrameException("Cannot retrieve Key: KeyRetriever returned null");
    }

    @Override
    public MobileKey getMobileKey()
    {
        throw new UnsupportedOperationException("This version only supports rw keys");
    }

    /**
     * Reset the stack in order to restart the communication flow.
     */
    public void reset()
    {
        // After a reset processCommand throws FrameException, since nothing in this class builds
        // the stack again.
        stack = null;
    }

    /**
     * Sets the error code reported when no specific error code applies (400 by default).
     *
     * @param errorCode Error code to be set.
     */
    public void setErrorCode(int errorCode)
    {
        defaultErrorCode = errorCode;
    }

    /**
     * <p>
     * Proxy command to the underlying automata stack to handle the APDUs.
     * </p>
     *
     * @param commandApdu The command APDU received.
     * @return The response APDU to be sent back.
     * @throws FrameException if the stack is not available.
     */
    public byte[] processCommand(byte[] commandApdu)
    {
        if (stack != null)
        {
            return stack.process(commandApdu);
        }
        throw new FrameException("HceStackCoordinator error: NO stack initialized");
    }

    /**
     * Ends the stack processing flow and delivers the result.
     */
    public void finish()
    {
        // Relies on the key and key ID left by lookupPair.
        deliverResult();
    }

}
