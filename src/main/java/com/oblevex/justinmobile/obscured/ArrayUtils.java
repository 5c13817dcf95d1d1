package com.oblevex.justinmobile.obscured;

/**
 * Null-tolerant in-place array helpers.
 */
public abstract class ArrayUtils {

    /**
     * An empty immutable <code>Object</code> array.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * <p>
     * Reverses the order of the given array.
     * </p>
     * <p/>
     * <p>
     * There is no special handling for multi-dimensional arrays.
     * </p>
     *
     * @param array  the array to reverse, may be <code>null</code>
     */
    public static void reverse(byte[] array) {
        if (array == null) {
            return;
        }
        reverseRange(array, 0, array.length);
    }

    /**
     * <p>Reverses the order of the given array in the given range.</p>
     * <p/>
     * <p>This method does nothing for a <code>null</code> input array.
     *
     * @param array       the array to reverse, may be <code>null</code>
     * @param startIndexInclusive  the starting index. Undervalue (&lt;0) is promoted to 0, overvalue (&gt;array.length) results
     *                    in no change.
     * @param endIndexExclusive    elements up to endIndex-1 are reversed in the array. Undervalue (&lt; start index) results in no
     *                    change. Overvalue (&gt;array.length) is demoted to array length.
     */
    public static void reverseRange(byte[] array, int startIndexInclusive, int endIndexExclusive) {
        if (array == null) {
            return;
        }
        // Example: for length 5 with the range 1 to 4, i = 1 and j = 3, so elements 1 and 3 swap
        // and index 2 stays.
        int i = startIndexInclusive < 0 ? 0 : startIndexInclusive;
        int j = Math.min(array.length, endIndexExclusive) - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            // Stops once the indices meet, so the middle element of an odd-sized range is never
            // swapped with itself.
            if (j == i) {
                break;
            }
            i++;
        }
    }


}
