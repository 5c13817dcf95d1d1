/*
 * Builds a ProtocolLayer, wraps it in an SspLayer and hands each incoming frame to the SspLayer,
 * returning its reply. The ProtocolLayer comes first because the SspLayer constructor takes it.
 */
package com.oblevex.justinmobile.obscured;

public class ProtocolStack {

    private Logger logger = LoggerFactory.getLogger(ProtocolStack.class);

    private SspLayer packetHandler;
    private ProtocolLayer protocolLayer;

    public ProtocolStack(final Marker marker, final MobileKeyProvider provider) {
        logger.info("Initializing JustinStack0100 layer");
        protocolLayer = new ProtocolLayer(marker, provider);
        packetHandler = new SspLayer(protocolLayer);
        logger.info("JustinStack0100 layer initialized");
    }

    public byte[] process(byte[] frame) {
        return packetHandler.processPacket(frame);
    }
}
