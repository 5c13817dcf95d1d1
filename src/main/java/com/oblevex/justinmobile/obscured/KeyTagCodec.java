/*
 * Converts between a map of TagId to TagEntry and a BER tag encoding: encodeTags writes a hex
 * string and parseTags reads raw bytes back into a map. Protected tags travel as plain blocks
 * under their own id. Unprotected ones are nested inside a tag 3 block whose first byte carries
 * their access flags. Ids in reservedTags are never written and are skipped when read; parseTags
 * instead seeds the TEN and ELEVEN entries itself and fails unless tags 0, 1 and 2 were read.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class KeyTagCodec {

    private static Logger log = LoggerFactory.getLogger(KeyTagCodec.class);

    /**
     * These are the ids that encodeTags drops and parseTags ignores in its input.
     * applyReadableFlag still writes SIXTEEN_ID into a key.
     */
    private static List<byte[]> reservedTags = Arrays.asList(TagId.TEN_ID, TagId.ELEVEN_ID, TagId.SIXTEEN_ID);

    /**
     * The ids are sorted, so the output follows TagId ordering rather than map iteration order,
     * and equal maps give the same string.
     */
    public static String encodeTags(Map<TagId, TagEntry> keyTags) {

        BerCodec berCodec = new BerCodec();

        Set<TagId> keys = keyTags.keySet();
        List<TagId> tagIdList = new ArrayList<TagId>(keys);
        Collections.sort(tagIdList);
        List<DataBlock> dataBlockList = new ArrayList<DataBlock>();

        for (TagId tagId : tagIdList) {

            TagEntry tagEntry = keyTags.get(tagId);
            byte[] id = tagEntry.getId().value;

            if (isReservedTag(id)) {
                continue;
            }

            if (tagEntry.isProtectedFlag()) {
                dataBlockList.add(new DataBlock(ByteArrays.bytesToLong(tagEntry.getId().value), tagEntry.getValue()));
            } else {
                // Unprotected tags are wrapped in a tag 3 together with their access flags
                DataBlock block = new DataBlock(ByteArrays.bytesToLong(tagEntry.getId().value), tagEntry.getValue());
                List<DataBlock> blocks = new ArrayList<DataBlock>();
                blocks.add(block);
                byte[] encodedBlock = berCodec.encodeAll(blocks);

                // The access byte is the OR of every listed mask, and an empty list gives 0x00.
                // The wrapper payload is that byte followed by the BER encoding of the single
                // inner block.
                byte access = (byte) 0x00;
                List<TagAccess> tagAccesses = tagEntry.getAccessList();
                for (TagAccess tagAccess : tagAccesses) {
                    access |= tagAccess.mask;
                }

                byte[] value = ByteArrays.prepend(access, encodedBlock);
                dataBlockList.add(new DataBlock(ByteArrays.bytesToLong(TagId.THREE_ID), value));
            }

        }

        // Plain blocks and tag 3 wrappers are encoded together in sorted order, then rendered as
        // hex.
        byte[] encodedTags = berCodec.encodeAll(dataBlockList);

        return ByteArrays.toHex(encodedTags);

    }

    /**
     * A decode failure of the outer data, or a missing tag 0, 1 or 2, raises JustinException(402).
     * Problems inside a single tag 3 are only logged. The result is a ConcurrentHashMap.
     */
    public static Map<TagId, TagEntry> parseTags(byte[] rawTags) throws JustinException {

        Map<TagId, TagEntry> tags = new ConcurrentHashMap<TagId, TagEntry>();

        BerCodec berCodec = new BerCodec();

        List<DataBlock> blocks;

        try {
            blocks = berCodec.decodeAll(rawTags);
        } catch (Exception e) {
            throw new JustinException(402);
        }

        List<TagAccess> tagAccesses;

        // ELEVEN and TEN are added before the input is read, empty and unprotected, with WRITABLE
        // and WRITE_WITHOUT_SECURITY access. Both ids are reserved, so nothing in the input can
        // replace them.
        tagAccesses = new ArrayList<TagAccess>();
        tagAccesses.add(TagAccess.WRITABLE);
        tagAccesses.add(TagAccess.WRITE_WITHOUT_SECURITY);
        TagId tagElevenId = new TagId(TagId.ELEVEN_ID);
        TagEntry tagEleven = new TagEntry(tagElevenId, new byte[0], tagAccesses, false);
        tags.put(tagElevenId, tagEleven);

        tagAccesses = new ArrayList<TagAccess>();
        tagAccesses.add(TagAccess.WRITABLE);
        tagAccesses.add(TagAccess.WRITE_WITHOUT_SECURITY);
        TagId tagTenId = new TagId(TagId.TEN_ID);
        TagEntry tagTen = new TagEntry(tagTenId, new byte[0], tagAccesses, false);
        tags.put(tagTenId, tagTen);

        for (int i = 0; i < blocks.size(); i++) {

            DataBlock block = blocks.get(i);
            // A new list is made for each block, so a tag 3 entry keeps only its own flags; tags 0
            // to 2 get an empty one.
            tagAccesses = new ArrayList<TagAccess>();

            // Ids are compared without leading zero bytes, matching the form the TagId constants
            // are checked against here.
            byte[] idbytes = stripLeadingZeros(ByteArrays.longToBytes(block.getId()));

            if (isReservedTag(idbytes)) {
                continue;
            } else if (Arrays.equals(idbytes, TagId.ZERO_ID)) {
                // Tags 0, 1 and 2 are stored as protected, and a later block with the same id
                // replaces the earlier one.
                TagId tagZeroId = new TagId(TagId.ZERO_ID);
                TagEntry tagZero = new TagEntry(tagZeroId, block.getPayload(), tagAccesses, true);
                tags.put(tagZeroId, tagZero);
            } else if (Arrays.equals(idbytes, TagId.ONE_ID)) {
                TagId tagOneId = new TagId(TagId.ONE_ID);
                TagEntry tagOne = new TagEntry(tagOneId, block.getPayload(), tagAccesses, true);
                tags.put(tagOneId, tagOne);
            } else if (Arrays.equals(idbytes, TagId.TWO_ID)) {
                TagId tagTwoId = new TagId(TagId.TWO_ID);
                TagEntry tagTwo = new TagEntry(tagTwoId, block.getPayload(), tagAccesses, true);
                tags.put(tagTwoId, tagTwo);
            } else if (Arrays.equals(idbytes, TagId.THREE_ID)) {

                byte[] data = block.getPayload();
                // we have a tag03
                try {

                    // the first byte are the flags
                    byte flags = data[0];
                    // Each set mask adds its TagAccess in this fixed order, so flags with only the
                    // WRITABLE and READABLE bits give [WRITABLE, READABLE]. An empty payload fails
                    // at data[0] and ends in the catch below.
                    if ((flags & TagAccess.WRITE_WITHOUT_SECURITY.mask) == TagAccess.WRITE_WITHOUT_SECURITY.mask) {
                        tagAccesses.add(TagAccess.WRITE_WITHOUT_SECURITY);
                    }
                    if ((flags & TagAccess.READ_WITHOUT_SECURITY.mask) == TagAccess.READ_WITHOUT_SECURITY.mask) {
                        tagAccesses.add(TagAccess.READ_WITHOUT_SECURITY);
                    }
                    if ((flags & TagAccess.WRITABLE.mask) == TagAccess.WRITABLE.mask) {
                        tagAccesses.add(TagAccess.WRITABLE);
                    }
                    if ((flags & TagAccess.READABLE.mask) == TagAccess.READABLE.mask) {
                        tagAccesses.add(TagAccess.READABLE);
                    }
                    if ((flags & TagAccess.REMOVE_IF_ABSENT.mask) == TagAccess.REMOVE_IF_ABSENT.mask) {
                        tagAccesses.add(TagAccess.REMOVE_IF_ABSENT);
                    }
                    if ((flags & TagAccess.OVERWRITE_IF_PRESENT.mask) == TagAccess.OVERWRITE_IF_PRESENT.mask) {
                        tagAccesses.add(TagAccess.OVERWRITE_IF_PRESENT);
                    }

                    List<DataBlock> dataBlockList;
                    try {
                        // A decode failure here raises JustinException, which the enclosing catch
                        // logs, so this tag 3 is dropped and parsing goes on.
                        dataBlockList = berCodec.decodeFrom(data, 1);
                    } catch (Exception e) {
                        throw new JustinException(402);
                    }

                    // Only a wrapper holding exactly one inner block is used; zero or several
                    // inner blocks are skipped.
                    if (dataBlockList.size() != 1) {
                        continue;
                    }

                    DataBlock tmpBlock = dataBlockList.get(0);
                    TagId tmpTagId = new TagId(stripLeadingZeros(ByteArrays.longToBytes(tmpBlock.getId())));

                    if (isReservedTag(stripLeadingZeros(ByteArrays.longToBytes(tmpBlock.getId())))) {
                        continue;
                    }

                    // found is true when the id is already in the map, so the first tag 3 for an
                    // id wins and later ones are ignored.
                    boolean found = false;
                    for (TagId tagId : tags.keySet()) {
                        if (tagId.equals(tmpTagId)) {
                            found = true;
                            break;
                        }
                    }

                    // Wrapped tags cannot set ids 0, 1 or 2; only the plain form above does.
                    if (!(Arrays.equals(tmpTagId.value, TagId.ZERO_ID))
                        && !(Arrays.equals(tmpTagId.value, TagId.ONE_ID))
                        && !(Arrays.equals(tmpTagId.value, TagId.TWO_ID)) && !found) {
                        TagEntry entry = new TagEntry(tmpTagId, tmpBlock.getPayload(), tagAccesses, false);
                        tags.put(tmpTagId, entry);
                    }

                } catch (Exception e) {
                    log.debug("Error adding general purpose tags", e);
                }
            }
        }

        // This check runs after every block has been read, so tags 0, 1 and 2 may appear in any
        // order.
        if (!tags.containsKey(new TagId(TagId.ZERO_ID))
            || !tags.containsKey(new TagId(TagId.ONE_ID))
            || !tags.containsKey(new TagId(TagId.TWO_ID))) {
            throw new JustinException(402);
        }

        return tags;

    }

    /**
     * Only value 1 has an effect: tag 16 is set to {0x01}, unprotected, with READABLE access. Any
     * other value leaves the key untouched. Tag 16 is reserved, so encodeTags leaves this entry
     * out of its output.
     */
    public static void applyReadableFlag(MobileKey mobileKey, int value) {
        if (value != 1) {
            return;
        }
        List<TagAccess> tagAccesses = new ArrayList<TagAccess>();
        tagAccesses.add(TagAccess.READABLE);
        TagId tagId16 = new TagId(TagId.SIXTEEN_ID);
        mobileKey.updateKeyTag(new TagEntry(tagId16, new byte[]{ (byte) value }, tagAccesses, false));
    }

    /**
     * Comparison uses Arrays.equals, by content and length, so a form with extra leading zeros
     * does not match; parseTags strips them first.
     */
    private static boolean isReservedTag(byte[] bytes) {
        boolean isReservedTag = false;
        int i = 0;
        while ((i < reservedTags.size()) && !isReservedTag) {
            if (Arrays.equals(reservedTags.get(i), bytes)) {
                isReservedTag = true;
            }
            i++;
        }
        return isReservedTag;
    }

    /**
     * Drops leading 0x00 bytes but keeps one zero when nothing else is left. {0x00, 0x00, 0x01,
     * 0x02} gives {0x01, 0x02}, and {0x00, 0x00} or an empty array gives {0x00}.
     */
    private static byte[] stripLeadingZeros(byte[] value) {

        byte[] result;
        int pos = -1;

        for (int i = 0; i < value.length; i++) {
            if (value[i] != 0x00) {
                pos = i;
                break;
            }
        }

        if (pos == -1) {
            byte[] singleZero = new byte[1];
            singleZero[0] = 0x00;
            result = singleZero;
        } else {
            result = new byte[value.length - pos];
            System.arraycopy(value, pos, result, 0, value.length - pos);
        }

        return result;
    }
}
