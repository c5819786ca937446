/*
 * Focus listener that selects all text in the owning RenameDialog's text field whenever the
 * component it listens to gains focus.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectAllOnFocus extends FocusAdapter
{
    final RenameDialog owner;

    SelectAllOnFocus(RenameDialog owner_)
    {
        super();
        owner = owner_;
    }

    @Override
    public void focusGained(FocusEvent fe)
    {
      RenameDialog.getTextField(owner).selectAll();
    }
}
