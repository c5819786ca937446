package com.elrorio.ftpapplet.tree;

/**
 * The owner of a site editor: the site manager.
 */
public interface SiteHolder {
}
