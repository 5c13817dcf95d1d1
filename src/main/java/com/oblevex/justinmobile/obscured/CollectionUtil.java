/*
 * Compares two lists as sets, ignoring order and repeated elements.
 */
package com.oblevex.justinmobile.obscured;

import java.util.HashSet;
import java.util.List;

public abstract class CollectionUtil {

    public static boolean haveSameElements(List a, List b) {

        return new HashSet<>(a).equals(new HashSet<>(b));

    }

}
