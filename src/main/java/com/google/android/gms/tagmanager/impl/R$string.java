/*
 * Defines constant integer identifiers for three string resources: the preview dialog's button,
 * message and title.
 */
package com.google.android.gms.tagmanager.impl;

public final class R$string {
    public static final int tagmanager_preview_dialog_button = 2131689668;
    public static final int tagmanager_preview_dialog_message = 2131689669;
    public static final int tagmanager_preview_dialog_title = 2131689670;
}
