/*
 * Single-method callback taking no arguments; NodeActionsDisabler implements it to disable
 * buttons.
 */
package com.elrorio.ftpapplet.tree;

public interface SelectionClearListener {

    public void onSelectionCleared();
}
