/*
 * Immutable pair of a name and a boolean enabled flag, both fixed at construction.
 */
package com.elrorio.ftpapplet;

public class FlaggedName
{

    public FlaggedName(String s, boolean flag)
    {
        name = s;
        enabled = flag;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    private String name;
    private boolean enabled;
}
