package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Ends a transfer: sent by a side that cancels, and by the receiver once it holds all data.
 */
public class CancelPacket extends Packet {

    public CancelPacket(int id) {
        super(id);
    }

    /**
     * The listener must implement ErrorListener, or the cast throws.
     */
    @Override
    public void accept(PacketListener listener) {
        ((ErrorListener) listener).onCancel(this);
    }

    @Override
    protected int getType() {
        return CANCEL;
    }
}
