/*
 * Base for BitReader.seek: absolute, current position, or bit length.
 */
package com.oblevex.justinmobile.obscured;

public enum SeekMode {
    SET, CUR, END
}
