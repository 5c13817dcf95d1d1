package com.oblevex.justinmobile.obscured;

/**
 * Holds a tag class, a data type, a numeric id and a payload; the getters below map onto the
 * fields by what they return, not by field name.
 */
public class DataBlock {
    private TagClass size;
    private DataType id;
    private long visibility;
    private byte[] dataType;

    /**
     * Shorthand for a private, primitive block with the given id and payload.
     */
    public DataBlock(long visibility, byte[] payload) {
        this(TagClass.Private, DataType.Primitive, visibility, payload);
    }

    public DataBlock(TagClass size, DataType id, long visibility, byte[] dataType) {
        this.size = size;
        this.id = id;
        this.visibility = visibility;
        this.dataType = dataType;
    }

    /**
     * Payload length in bytes; throws if the payload is null.
     */
    public int getSize() {
        return dataType.length;
    }

    /**
     * Returns the long passed as the third constructor argument.
     */
    public long getId() {
        return visibility;
    }

    /**
     * Returns the TagClass given to the constructor.
     */
    public TagClass getVisibility() {
        return size;
    }

    public DataType getDataType() {
        return id;
    }

    public byte[] getPayload() {
        return dataType;
    }
}
