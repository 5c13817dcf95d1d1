/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.oblevex.justinmobile.obscured;

public interface Marker {
}
