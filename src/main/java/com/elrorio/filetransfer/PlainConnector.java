package com.elrorio.filetransfer;

import com.elrorio.inet.transfer.protocol.Connector;
import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.util.net.ClientConnection;

/**
 * The connector of a session without security: the connection stays as it is.
 */
class PlainConnector implements Connector<ClientConnection<Message>>
{
    /**
     * Both arguments are ignored.
     */
    PlainConnector(FileTransferClient client, SyntheticMarker marker)
    {
    }

    /**
     * There is nothing to raise or drop: the connection is used as it was opened.
     */
    @Override
    public void upgrade(ClientConnection<Message> connection)
    {
    }

    @Override
    public void downgrade(ClientConnection<Message> connection)
    {
    }
}
