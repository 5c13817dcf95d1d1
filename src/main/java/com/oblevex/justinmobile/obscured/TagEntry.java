/*
 * One tag: its TagId, raw value bytes, access flags and protected flag. Getters hand back the
 * stored array and list themselves.
 */
package com.oblevex.justinmobile.obscured;

import java.util.Arrays;
import java.util.List;

public class TagEntry {

    private TagId id;
    private byte[] value;
    private List<TagAccess> accessList;
    private boolean protectedFlag;

    public TagEntry(TagId id, byte[] value, List<TagAccess> accessList, boolean protectedFlag) {
        this.id = id;
        this.value = value;
        this.accessList = accessList;
        this.protectedFlag = protectedFlag;
    }

    public TagId getId() {
        return id;
    }

    /**
     * Hex form through ByteArrays; KeyTagSet.isValid checks its length and format.
     */
    public String getValueHex() {
        return ByteArrays.toHex(value);
    }

    public List<TagAccess> getAccessList() {
        return accessList;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public boolean isProtectedFlag() {
        return protectedFlag;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof TagEntry)) {
            return false;
        }
        TagEntry other = (TagEntry)o;
        // Null-safe on both sides: two null ids are equal, and Arrays.equals below likewise treats
        // two null values as equal.
        if (id == null ? other.getId() != null : !id.equals(other.getId())) {
            return false;
        }
        if (!Arrays.equals(value, other.getValue())) {
            return false;
        }
        // Fails when exactly one access list is null, or when both are present and
        // CollectionUtil.haveSameElements rejects them; two null lists pass.
        if ((accessList == null) && (other.getAccessList() != null) || (accessList != null) && (other.getAccessList() == null)
                || (accessList != null) && (other.getAccessList() != null)
                && !CollectionUtil.haveSameElements(accessList, other.getAccessList())) {
            return false;
        }
        return protectedFlag == other.isProtectedFlag();
    }

    @Override
    public String toString() {
        // Produces the id's hex, a dash and the value hex, which is empty for a null value. One "
        // (NAME)" group per access flag follows, in list order.
        StringBuilder result = new StringBuilder(id.toString() + "-" + (value == null ? "" : ByteArrays.toHex(value)));
        // A null access list, which equals also accepts, adds no flags.
        if (accessList != null) {
            for (TagAccess ta : accessList) {
                result.append(" (").append(ta.name()).append(")");
            }
        }
        return result.toString();
    }
}
