/*
 * Shows the transfer panel's popup menu at the release point when that release is the platform's
 * popup trigger.
 */
package com.elrorio.ftpapplet.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupListener extends MouseAdapter {

	final TransferPanel transferPanel;

	PopupListener(TransferPanel transferPanel) {
		this.transferPanel = transferPanel;
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			TransferPanel.getPopupMenu(transferPanel).show(e.getComponent(), e.getX(),
					e.getY());
		}
	}
}
