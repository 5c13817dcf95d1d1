/*
 * Fixed set of event constants, usable wherever an EventType is accepted.
 */
package com.oblevex.justinmobile.obscured;

public enum Event implements EventType
{
	unexpectedResponse, connectedWithServices, writeAppProtocol, readProtocolInfo, receivedProtocolInfo, enableIndication, writeIddAndAt, writeIddAndAtAck, writeRandomSigned, writeRandomSignedAck, disconnect;
}
