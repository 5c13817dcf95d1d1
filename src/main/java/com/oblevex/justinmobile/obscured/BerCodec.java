/*
 * Encodes lists of DataBlock into BER tag-length-value bytes and decodes them back. On the
 * encoding side, encodeAll runs each block through encodeTlv and concatenates the results.
 * encodeTlv joins three parts: the identifier (class bits, constructed bit and a tag number split
 * into 7-bit digits), a definite length, and the raw payload. On the decoding side, decodeList
 * walks the input from a start index and asks readOptionalTlv for one block at a time. decodeTlv
 * reads tag, length and value in that order and reports how many bytes it consumed, so the caller
 * can advance. No state is kept between calls; the only shared field is the constant mask table.
 */
package com.oblevex.justinmobile.obscured;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BerCodec {

    /**
     * Entry i selects bits 7*i to 7*i+6 of a big-endian 4-byte int, so encodeLongValue lifts out
     * one 7-bit digit per pass; tag numbers are carried in their low 28 bits.
     */
    private static List<byte[]> bitMasks = Arrays.asList(
            new byte[]{0x00, 0x00, 0x00, 0x7F},
            new byte[]{0x00, 0x00, 0x3F, (byte) 0x80},
            new byte[]{0x00, 0x1F, (byte) 0xC0, 0x00},
            new byte[]{0x0F, (byte) 0xE0, 0x00, 0x00}
    );

    private static byte encodeTagClass(TagClass tagClass) {

        // The class value 0 to 3 lands in bits 7 and 6 of the first identifier octet; the mask
        // drops anything wider.
        return (byte) ((tagClass.getValue() << 6) & 0xC0);
    }

    private static byte encodeTagType(DataType dataType) {

        // Primitive or constructed lands in bit 5; only the low bit of the value survives the
        // mask.
        return (byte) ((dataType.getValue() << 5) & 0x20);
    }

    private int nextPowerOfTwo(int value) {
        // Gives the smallest power of two not below value, so 3 gives 4 and 4 stays 4.
        return (int) Math.pow(2, Math.ceil(Math.log(value) / Math.log(2)));
    }

    /**
     * Rebuilds a number from base-128 digits, one per byte, first byte most significant. The byte
     * that is n places from the end is shifted right by n bits, packing its 7 bits against those
     * of the next byte. Example {0x01, 0x48}: 0x48 stays, 0x01 shifted by one gives {0x00, 0x80},
     * and OR gives {0x00, 0xC8}, which is 200.
     */
    private long decodeIntegerValue(byte[] input) {

        byte[] value = new byte[input.length];

        int shift = 0;
        for (int i = input.length - 1; i >= 0; --i) {
            // Each digit is isolated at its own index so the shift can carry its low bit into the
            // following byte.
            byte[] ba = new byte[input.length];

            ba[i] = input[i];

            byte[] shifted = BitArrays.shiftRight(ba, shift++);

            value = BitArrays.bitwiseOr(shifted, value);

        }

        // Check the result has the correct size
        int size = nextPowerOfTwo(value.length);

        // Zeros are inserted on the left, which keeps the big-endian value the same.
        int zerosToInsert = size - value.length;

        if (zerosToInsert > 0) {

            byte[] newVal = new byte[value.length + zerosToInsert];
            System.arraycopy(value, 0, newVal, zerosToInsert, value.length);
            value = newVal;
        }

        return BitArrays.bytesToLong(value);
    }

    private byte[] intToBytes(int val) {

        return BitArrays.intToBytes(val);

    }

    /**
     * The class and constructed bits are ORed only into the first octet, which holds either a
     * short tag number or the 0x1F long-form marker.
     */
    private static byte[] encodeIdentifier(DataBlock input) {
        byte tagClass = encodeTagClass(input.getTagClass());
        byte tagType = encodeTagType(input.getDataType());
        byte[] encodedId = encodeTagNumber(encodeLongValue(input.getId()));


        // First octet
        encodedId[0] =(byte) (tagClass | encodedId[0]);
        encodedId[0] =(byte) (tagType | encodedId[0]);
        return encodedId;
    }

    private static byte[] encodeLongValue(long input) {
        byte[] oBytes = BitArrays.intToBytes((int)input);
        byte[] val = zeroBytes(oBytes.length);

        // For 200 (0xC8), mask 0 keeps 0x48 in the last byte. Mask 1 keeps bit 7, which the
        // one-bit left shift moves into the third byte. The result is {0x00, 0x00, 0x01, 0x48}:
        // one digit per byte, top bit clear.
        for(int i = 0; i < oBytes.length; i++) {
            byte[] ba = BitArrays.bitwiseAnd(oBytes, bitMasks.get(i));
            byte[] shift = BitArrays.shiftLeft(ba, i);
            val = BitArrays.bitwiseOr(shift, val);
        }

        return val;
    }
    private static byte[] zeroBytes(int length) {
        byte[] val = new byte[length];
        Arrays.fill(val, (byte)0);
        return val;
    }


    private byte[] encodeLength(DataBlock input) {
        return encodeDefiniteLength(intToBytes(input.getPayload().length));
    }

    private byte[] encodeContent(DataBlock input) {
        return input.getPayload();
    }

    /**
     * Tag numbers 0 to 30 stay a single octet. Larger ones get 0x80 on every digit but the last,
     * behind a 0x1F marker, so {0x01, 0x48} becomes {0x1F, 0x81, 0x48} and 31 becomes {0x1F,
     * 0x1F}.
     */
    private static byte[] encodeTagNumber(byte[] input) {
        // Remove leading zeroes
        input = stripLeadingZeros(input);

        // A zero tag number strips to nothing but still needs one octet.
        if (input.length == 0) {
            return new byte[]{0};
        }

        // if the tag is single byte and the value is less than 30 return that
        if ((input.length == 1) && (input[0] <= 30)) {
            return new byte[]{input[0]};
        }

        // Format the bytes
        for (int i = 0; i < input.length-1; i++) {
            input[i] |= 0x80; //set the MSB of every byte (except the last one)
        }
        // Clear the MSB of the last byte
        input[input.length-1] &= ~(1 << 7);
        input = ByteArrays.prepend((byte) 0x1f, input);
        return input;
    }

    /**
     * Returns a new array from the first non-zero byte on; an all-zero or empty input gives an
     * empty array.
     */
    private static byte[] stripLeadingZeros(byte[] input) {
        int index = -1;
        for(int i = 0; i < input.length; i++) {
            if(input[i] != 0) {
                index = i;
                break;
            }
        }
        if(index != -1)
            return Arrays.copyOfRange(input, index, input.length);
        else
            return new byte[0];
    }

    /**
     * Reads the length octets as one unsigned big-endian number, so {0x01, 0x2C} gives 300.
     */
    private long decodePaddedLong(byte[] input) {

        // Check the result has the correct size
        int size = nextPowerOfTwo(input.length);


        int zerosToInsert = size - input.length;

        if (zerosToInsert > 0) {

            byte[] newVal = new byte[input.length + zerosToInsert];
            System.arraycopy(input, 0, newVal, zerosToInsert, input.length);
            input = newVal;
        }

        return BitArrays.bytesToLong(input);
    }

    /**
     * Lengths below 128 use one octet. Longer ones use 0x80 ORed with the octet count, followed by
     * the octets. So 200 becomes {0x81, 0xC8}, 5 becomes {0x05} and 0 becomes {0x00}.
     */
    private byte[] encodeDefiniteLength(byte[] length) {
        length = stripLeadingZeros(length);

        if (length.length == 0)
            return new byte[]{0};
        else if ((length.length == 1) && ((length[0] & 0xFF) < 128))
            return new byte[]{length[0]};
        else
            return ByteArrays.concat(new byte[]{(byte) (length.length | 0x80)}, length);
    }

    private TagClass decodeTagClass(byte input) {
        // The & 0x03 removes the sign extension of >>, so the switch only ever sees 0 to 3.
        byte tag = (byte) ((input >> 6) & 0x03);
        TagClass tagClass = null;
        switch (tag) {
            case 0x00:
                tagClass = TagClass.Universal;
                break;
            case 0x01:
                tagClass = TagClass.Application;
                break;
            case 0x02:
                tagClass = TagClass.ContextSpecific;
                break;
            case 0x03:
                tagClass = TagClass.Private;
                break;
            default:
                throw new IllegalArgumentException("this should never happen.");
        }
        return tagClass;
    }

    private DataType decodeTagType(byte input) {

        byte tag = (byte) ((input >> 5) & 0x01);
        DataType dataType;
        if (tag == 0) {
            dataType = DataType.Primitive;
        } else {
            dataType = DataType.Constructed;
        }
        return dataType;
    }

    /**
     * If the low five bits are all set, the tag uses the long form; otherwise those bits are the
     * tag number. The long form collects the low 7 bits of each following octet until one has bit
     * 7 clear. So {0x1F, 0x81, 0x48} yields {0x01, 0x48} and returns the index past 0x48.
     */
    private DecodeResult readTagNumber(byte[] input, int position) {
        byte tagNumber = (byte) (input[position++] & 0x1F);
        if (tagNumber != 0x1F) {
            return new DecodeResult(new byte[]{tagNumber}, position);

        }

        List<Byte> newTag = new ArrayList<>();
        boolean tagGroupFinished = false;
        while (!tagGroupFinished) {
            // Input that ends before an octet with bit 7 clear is rejected rather than read past
            // its end.
            if (position >= input.length) {
                throw new IllegalArgumentException("Truncated tag number at index " + position);
            }
            newTag.add((byte)(input[position] & 0x7f));
            byte msb = (byte) (input[position] >> 7 & 0x01);
            if (msb == 0x01) {
                tagGroupFinished = false;
            } else {
                tagGroupFinished = true;
            }
            position++;
        }
        byte[] tagValue = new byte[newTag.size()];
        for(int i = 0; i < tagValue.length; i++) {
            tagValue[i] = newTag.get(i);
        }
        return new DecodeResult(tagValue, position);
    }

    private DecodeResult readLength(byte[] input, int position) {
        int origPos = position;
        if (origPos < 0 || origPos >= input.length) {
            throw new IllegalArgumentException("Missing length at index " + origPos);
        }
        // With bit 7 clear, the low 7 bits are the length itself. With bit 7 set, they count the
        // length octets that follow, which are returned raw for decodePaddedLong.
        byte length = (byte) (input[origPos] & 0x7F);
        position = position + 1;
        byte msb = (byte) ((input[origPos] & 0x80) >> 7);

        if (msb == 0) {
            return new DecodeResult(new byte[]{length}, position);

        } else {

            // All counted length octets must be present before any is copied.
            if (length > input.length - position) {
                throw new IllegalArgumentException("Truncated length at index " + origPos);
            }
            byte[] lengthBytes = new byte[length];
            for(int index = 0; index < length; index++) {
                lengthBytes[index] = input[position];
                position++;
            }

            return new DecodeResult(lengthBytes, position);

        }

    }

    private DecodeResult readValue(byte[] input, long length, int position) {
        // Rejects a start outside the array, a negative length, or a length running past the end,
        // before the int cast below.
        if (position < 0 || position > input.length || length < 0 || length > input.length - position) {
            throw new IllegalArgumentException("Value length " + length + " at index " + position + " exceeds input");
        }
        int i = (int) length + position;
        byte[] b = Arrays.copyOfRange(input, position, i);
        return new DecodeResult( b, position + (int)length);
    }

    private byte[] concatenate(List<byte[]> input) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        for (byte[] b : input) {
            outputStream.write(b, 0, b.length);
        }

        return outputStream.toByteArray();
    }

    /**
     * Class and type come from the first octet before readTagNumber moves past it. The result
     * pairs the block with the number of bytes it took, not with its end index.
     */
    private DecodeResult decodeTlv(byte[] input, int position) {

        int origPos = position;
        TagClass tagClass = decodeTagClass(input[position]);

        DataType tagType = decodeTagType(input[position]);


        DecodeResult res = readTagNumber(input, position);
        position = (int) res.getSecond();
        byte[] encodedId = (byte[]) res.getFirst();
        long tagNumber = decodeIntegerValue(encodedId);

        res = readLength(input, position);
        position = (int) res.getSecond();
        byte[] encodedLength = (byte[]) res.getFirst();
        long length = decodePaddedLong(encodedLength);

        res = readValue(input, length, position);
        position = (int) res.getSecond();
        byte[] value = (byte[]) res.getFirst();

        DataBlock block = new DataBlock(tagClass, tagType, tagNumber, value);

        // A relative size lets decodeList add it to its own running index.
        position = position - origPos;
        return new DecodeResult(block, position);
    }


    /**
     * The first slot tells whether a block was read. The second holds decodeTlv's result, or a
     * null placeholder once startIndex reaches the end.
     */
    private DecodeResult readOptionalTlv(byte[] input, int startIndex) {

        if (startIndex < input.length) {

            DecodeResult block;

            block = decodeTlv(input, startIndex);

            return new DecodeResult(true, block);
        }

        else {
            return new DecodeResult(false, new DecodeResult(null, 0));
        }
    }

    /**
     * Generate a list of DataBlock objects from a given byte array using the BER algorithm
     * @param input Byte array containing the TLV
     * @return a list of DataBlock objects
     */
    public List<DataBlock> decodeAll(byte[] input) {
        return decodeList(input, 0, -1);
    }

    public List<DataBlock> decodeFrom(byte[] input, int startIndex) {
        return decodeList(input, startIndex, -1);
    }

    /**
     * An expectedBlocks of zero or less reads until the input ends. A positive count stops after
     * that many blocks, or earlier if the input runs out.
     */
    public List<DataBlock> decodeList(byte[] input, int startIndex, int expectedBlocks) {

        DecodeResult res;
        List<DataBlock> blocks = new ArrayList<>();
        while (expectedBlocks <= 0 || expectedBlocks != blocks.size()) {

            res = readOptionalTlv(input, startIndex);

            boolean exists = (boolean) res.getFirst();

            if (!exists) {
                break;
            }

            res = (DecodeResult) res.getSecond();
            int pos = (int) res.getSecond();
            DataBlock block = (DataBlock) res.getFirst();
            // Advances past the bytes the block took so the next call starts at the following TLV.
            startIndex += pos;
            blocks.add(block);

        }
        return blocks;
    }

    /**
     * Generate a TLV byte array from a list of DataBlock objects using the BER algorithm
     * @param input a list of DataBlock objects
     * @return Byte array containing the TLV
     */
    public byte[] encodeAll(List<DataBlock> input) {
        List<byte[]> b = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            byte[] encoded = encodeTlv(input.get(i));
            b.add(encoded);
        }
        return concatenate(b);
    }

    /**
     * Identifier, length and payload are copied back to back into one array sized for all three.
     */
    private byte[] encodeTlv(DataBlock dataBlock) {
        byte[] id = encodeIdentifier(dataBlock);
        byte[] length = encodeLength(dataBlock);
        byte[] value = encodeContent(dataBlock);

        byte[] tlv = zeroBytes(id.length+length.length+value.length);
        System.arraycopy(id, 0, tlv, 0, id.length);
        int pos = id.length;
        System.arraycopy(length, 0, tlv, pos, length.length);
        pos += length.length;
        System.arraycopy(value, 0, tlv, pos, value.length);

        return tlv;
    }
}
