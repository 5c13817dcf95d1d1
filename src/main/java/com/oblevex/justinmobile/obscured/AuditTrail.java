/*
 * Splits a response into a leading status byte and two BER blocks with ids 1 and 2, then turns
 * them into a Result whose value is a Base64 JSON object. The constructor does all of the parsing.
 * toResult and getAuditBytes only read the fields it set.
 */
package com.oblevex.justinmobile.obscured;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.oblevex.justinmobile.sdk.model.Result;

import java.util.List;

import org.json.JSONObject;

public class AuditTrail {
    
    private byte[] valueBytes;
    private byte[] maskBytes;
    private byte[] rawData;
    private Byte status;

    private Logger log = LoggerFactory.getLogger(AuditTrail.class);

    /**
     * Null or empty input leaves every field null. Input under 4 bytes keeps only the status, and
     * rawData becomes {status, 0x00}, so {0x05} gives {0x05, 0x00}. Longer input uses byte 0 as
     * the status and BER-decodes the rest. If id 1 or id 2 appears twice, the later payload
     * overwrites the earlier one.
     */
    public AuditTrail(@NonNull byte[] rawData) {
        if (rawData != null && rawData.length != 0) {
            if (rawData.length < 4) {
                this.status = rawData[0];
                this.rawData = new byte[]{rawData[0], (byte) 0x00};
            } else {
                this.rawData = rawData;
                this.status = rawData[0];

                byte[] dataWithoutStatus = new byte[rawData.length - 1];
                System.arraycopy(rawData, 1, dataWithoutStatus, 0, rawData.length - 1);

                BerCodec berCodec = new BerCodec();
                List<DataBlock> data = berCodec.decodeAll(dataWithoutStatus);

                for (DataBlock block : data) {
                    if (block.getId() == 1) {
                        this.valueBytes = block.getPayload();
                    } else if (block.getId() == 2) {
                        this.maskBytes = block.getPayload();
                    }
                }
            }
        }
    }

    /**
     * The value is null unless both blocks were found, and also null if building the JSON throws.
     * The status is passed through unchanged and may be null. The JSON holds the joined bytes
     * under data, plus version v1, and its UTF-8 text is Base64-encoded a second time.
     */
    @NonNull
    public Result toResult() {
        String encodedValue = null;
        try {
        byte[] valueBytes = getAuditBytes();
        if (valueBytes != null) {
            JSONObject json = new JSONObject();
            json.put("data", Base64.encodeToString(valueBytes, Base64.NO_WRAP));
            json.put("version", "v1");
            encodedValue = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        }
        } catch (Exception e) {
            log.error("Error parsing audit trail information");
        }
        return new Result(status, encodedValue);
    }

    /**
     * Retrieves the status byte, the first byte of the raw data
     * @return status byte
     */
    public Byte getStatus() {
        return status;
    }

    /**
     * Retrieves raw value of returned data
     * @return raw data
     */
    public byte[] getRawData() {
        return rawData;
    }

    /**
     * Retrieves the audit trail data (tag 2 followed by tag 1), or null if either is not available
     * @return audit trail bytes
     */
    public byte[] getAuditBytes() {
        if (maskBytes == null || valueBytes == null) {
            return null;
        } else {
            return ByteArrays.concat(maskBytes, valueBytes);
        }
    }

}
