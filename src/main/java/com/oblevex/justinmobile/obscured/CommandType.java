/*
 * Commands a packet can carry; identifyCommand maps first bytes 0 to 3 onto them in order.
 */
package com.oblevex.justinmobile.obscured;

enum CommandType {
    Open,
    Close,
    ReadTag,
    WriteTag
}
