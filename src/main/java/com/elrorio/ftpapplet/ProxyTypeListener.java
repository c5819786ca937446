package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables the proxy fields of the site editor by the chosen proxy type.
 */
class ProxyTypeListener implements ItemListener {
    final SiteEditorPanel owner;

    ProxyTypeListener(SiteEditorPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        // Runs for deselection and selection events alike. Either way, the update is left to the
        // panel.
        SiteEditorPanel.updateProxyEnabledStatic(owner);
    }
}
