package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Tells the other side that the transfer failed.
 */
public class ErrorPacket extends Packet {

    public ErrorPacket(int id) {
        super(id);
    }

    /**
     * Dispatch needs an ErrorListener; other listeners fail the cast.
     */
    @Override
    public void accept(PacketListener listener) {
        ((ErrorListener) listener).onError(this);
    }

    @Override
    protected int getType() {
        return ERROR;
    }
}
