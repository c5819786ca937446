/*
 * Callback interface for notice that an ActionController client was added or removed.
 */
package com.elrorio.ftpapplet;

public interface PcEventListener {

	public void onPcAdded(ActionController client);

    public void onPcRemoved(ActionController client);

}
