package com.oblevex.justinmobile.obscured;

/**
 * Static utility methods to ensure that log tags does not exceed 23 characters
 */
public abstract class LogTags {

    /**
     * The prefix "SALTO_" is 6 characters long.
     */
    private static final int PREFIX_LENGTH = 6;
    private static final int MAX_TAG_LENGTH = 23;

    public static String tagOf(Class type) {
        return makeTag(type.getSimpleName());
    }

    public static String makeTag(String suffix) {
        // Long names are cut to 16 characters, which gives 22-character tags, one under the limit;
        // names of exactly 17 characters are kept whole, giving 23.
        if (suffix.length() > MAX_TAG_LENGTH - PREFIX_LENGTH) {
            return "SALTO_" + suffix.substring(0, MAX_TAG_LENGTH - PREFIX_LENGTH - 1);
        } else {
            return "SALTO_" + suffix;
        }
    }

}
