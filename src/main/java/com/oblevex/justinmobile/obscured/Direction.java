/*
 * Selects which way ByteArrays.rotate moves bytes by one position.
 */
package com.oblevex.justinmobile.obscured;

public enum Direction {
    LEFT, RIGHT
};
