/*
 * A plain holder for a tagged value. It stores the given payload array itself and hands the same
 * array back from getPayload, so a change made by either side shows in the block.
 */
package com.oblevex.justinmobile.obscured;

/**
 * Holds a tag class, a data type, a numeric id and a payload.
 */
public class DataBlock {
    private TagClass tagClass;
    private DataType dataType;
    private long id;
    private byte[] payload;

    /**
     * Shorthand that tags the block as Private class and Primitive type.
     */
    public DataBlock(long id, byte[] payload) {
        this(TagClass.Private, DataType.Primitive, id, payload);
    }

    public DataBlock(TagClass tagClass, DataType dataType, long id, byte[] payload) {
        this.tagClass = tagClass;
        this.dataType = dataType;
        this.id = id;
        this.payload = payload;
    }

    /**
     * Payload length in bytes; a null payload makes this throw.
     */
    public int getSize() {
        return payload.length;
    }

    /**
     * The block's tag number.
     */
    public long getId() {
        return id;
    }

    public TagClass getTagClass() {
        return tagClass;
    }

    public DataType getDataType() {
        return dataType;
    }

    public byte[] getPayload() {
        return payload;
    }
}
