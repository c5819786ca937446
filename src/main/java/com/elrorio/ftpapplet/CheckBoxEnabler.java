/*
 * Keeps the site editor's alt field and alt button enabled exactly when its alt checkbox is
 * selected, and re-checks that state on every action event it receives.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckBoxEnabler implements ActionListener {
  final SiteEditorPanel siteEditorPanel;

  CheckBoxEnabler( SiteEditorPanel siteeditorpanel )
  {
    super();
    siteEditorPanel = siteeditorpanel;

  }

public void actionPerformed( ActionEvent actionevent )
  {
    // Both controls read the same checkbox, so they always switch together.
    SiteEditorPanel.getAltField( siteEditorPanel ).setEnabled( SiteEditorPanel.getAltCheck( siteEditorPanel ).isSelected() );
    SiteEditorPanel.getAltButton( siteEditorPanel ).setEnabled( SiteEditorPanel.getAltCheck( siteEditorPanel ).isSelected() );
  }
}
