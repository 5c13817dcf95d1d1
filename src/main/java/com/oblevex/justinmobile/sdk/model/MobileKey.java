package com.oblevex.justinmobile.sdk.model;

import com.oblevex.justinmobile.obscured.KeyTagSet;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * A mobile key: the tags parsed from its hex form.
 */
public class MobileKey extends KeyTagSet {

    /**
     * Parsing is done by KeyTagSet; its JustinException reaches the caller unchanged.
     */
    public MobileKey(String hexData) throws JustinException {
        super(hexData);
    }
}
