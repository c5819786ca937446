package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Tells the sender that the receiver is ready for data.
 */
public class FinishPacket extends Packet {

    public FinishPacket(int id) {
        super(id);
    }

    /**
     * Needs a FinishListener. It has no fields, so its wire form is just type and id.
     */
    @Override
    public void accept(PacketListener listener) {
        ((FinishListener) listener).onFinish(this);
    }

    @Override
    protected int getType() {
        return FINISH;
    }
}
