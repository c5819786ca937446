package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectAllOnFocus extends FocusAdapter
{
    final InputDialog2 owner;

    SelectAllOnFocus(InputDialog2 owner_)
    {
        super();
        owner = owner_;
    }

    @Override
    public void focusGained(FocusEvent fe)
    {
      InputDialog2.getTextField(owner).selectAll();
    }
}
