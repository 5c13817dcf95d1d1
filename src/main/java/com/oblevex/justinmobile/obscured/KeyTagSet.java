/*
 * Holds tag entries keyed by TagId, parsed from a hex string and re-encoded to hex through
 * KeyTagCodec. Entries are read and replaced by id, and isValid checks the ONE_ID and TWO_ID tags.
 * Equality and hashing look only at which ids are present, not at entry values.
 */
package com.oblevex.justinmobile.obscured;

import android.text.TextUtils;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

import java.util.Iterator;
import java.util.Map;

public abstract class KeyTagSet {

    private Map<TagId, TagEntry> keyTags;

    public KeyTagSet(String hexData) throws JustinException{

        byte[] byteData;

        try {
            byteData = HexCodec.hexToBytes(hexData);
        } catch (IllegalArgumentException e) {
            // Only hex decoding failures become JustinException(402); exceptions from parseTags
            // propagate unchanged.
            throw new JustinException(402);
        }

        keyTags = KeyTagCodec.parseTags(byteData);
    }

    public String buildHexData() {
        return KeyTagCodec.encodeTags(keyTags);
    }

    public boolean containsKeyTag(TagId id) {
        return keyTags.containsKey(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        KeyTagSet that = (KeyTagSet) o;

        return keyTags.keySet().equals(that.keyTags.keySet());
    }

    public TagEntry getKeyTag(TagId id) {
        // Returns null for an absent id. Lookup works with a newly built TagId because TagId
        // compares and hashes by array contents.
        return containsKeyTag(id) ? keyTags.get(id) : null;
    }

    @Override
    public int hashCode() {
        if(keyTags == null) {
            return 0;
        }
        int result = 0;
        for(Iterator<TagId> iterator = keyTags.keySet().iterator() ; iterator.hasNext() ;) {
            result = (17 * result) + iterator.next().hashCode();
        }
        return result;
    }

    public boolean isValid() {
        final TagId mobileKeyIdTag = new TagId(TagId.TWO_ID);
        final TagId calibrationKeyIdTag = new TagId(TagId.ONE_ID);

        // The TWO_ID value must be exactly 32 hex characters, while the ONE_ID value may be any
        // non-empty valid hex. Short-circuiting keeps get from being called for an absent id.
        return keyTags.containsKey(mobileKeyIdTag) &&
                (! TextUtils.isEmpty(keyTags.get(mobileKeyIdTag).getValueHex())) &&
                HexCodec.isValidHex(keyTags.get(mobileKeyIdTag).getValueHex()) &&
                keyTags.get(mobileKeyIdTag).getValueHex().length() == 32 &&
                keyTags.containsKey(calibrationKeyIdTag) &&
                (! TextUtils.isEmpty(keyTags.get(calibrationKeyIdTag).getValueHex())) &&
                HexCodec.isValidHex(keyTags.get(calibrationKeyIdTag).getValueHex());
    }

    public void updateKeyTag(TagEntry tag) {
        keyTags.put(tag.getId(), tag);
    }
}
