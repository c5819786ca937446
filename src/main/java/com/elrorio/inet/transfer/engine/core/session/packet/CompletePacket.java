package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Tells the receiver that every block has been sent and acknowledged.
 */
public class CompletePacket extends Packet {

    public CompletePacket(int id) {
        super(id);
    }

    /**
     * Only a CompleteListener may receive it; any other listener fails the cast.
     */
    @Override
    public void accept(PacketListener listener) {
        ((CompleteListener) listener).onComplete(this);
    }

    @Override
    protected int getType() {
        return COMPLETE;
    }
}
