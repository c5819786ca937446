package com.elrorio.ftpapplet.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The site list behind the site tree. It reads the sites from a file and
 * writes them back, one entry per setting, with the passwords passed through
 * PasswordCipher (a password that it cannot encrypt is left out).
 */
public class SiteStore implements TreeOperations {

    private static final String NAME = "name";

    /**
     * These are matched by field name in ConnectionSettings. Renaming one of those fields there
     * must be matched here, or its value is stored unencrypted.
     */
    private static final List PASSWORDS = Arrays.asList(new String[] {
        "password", "proxyPassword", "privateKeyPassword", "passphrase"
    });

    private File file;
    private ConnectionSettings root = new ConnectionSettings();
    /**
     * The saved order of the sites. Entry numbers in the file are positions in this list.
     */
    private Vector sites = new Vector();
    private ConnectionSettings selected;
    private String filter;
    private boolean dirty;
    private PasswordCipher cipher = new PasswordCipher();

    /**
     * Reads the sites of a file; a file that does not exist gives no sites.
     *
     * @param file the site file
     * @throws Exception if the file cannot be read
     */
    public SiteStore(File file) throws Exception {
        this.file = file;
        if (!file.exists()) {
            return;
        }
        Properties entries = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            entries.load(in);
        } finally {
            in.close();
        }
        // Sites are numbered from 0, and reading stops at the first missing name. With entries 0,
        // 1 and 3, only two sites are read.
        for (int i = 0; entries.getProperty(i + "." + NAME) != null; i++) {
            ConnectionSettings site = new ConnectionSettings(entries.getProperty(i + "." + NAME));
            for (Field field : settingFields()) {
                String value = entries.getProperty(i + "." + field.getName());
                if (value != null) {
                    // Passwords are decrypted before parsing. A bad number throws
                    // NumberFormatException and fails the whole read. Any boolean text other than
                    // "true" (in any case) gives false.
                    field.set(site, parse(field, PASSWORDS.contains(field.getName()) ? cipher.decrypt(value) : value));
                }
            }
            // Each site goes both into the tree and into the list.
            root.add(site);
            sites.add(site);
        }
    }

    private static List<Field> settingFields() {
        List<Field> fields = new Vector<Field>();
        for (Field field : ConnectionSettings.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // Needed to read and write the private fields from this class.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object parse(Field field, String value) {
        if (field.getType() == int.class) {
            return Integer.valueOf(value);
        }
        if (field.getType() == long.class) {
            return Long.valueOf(value);
        }
        if (field.getType() == boolean.class) {
            return Boolean.valueOf(value);
        }
        return value;
    }

    public void saveChanges() throws Exception {
        // The file is rewritten in full, so removed sites leave no entries behind.
        Properties entries = new Properties();
        for (int i = 0; i < sites.size(); i++) {
            ConnectionSettings site = (ConnectionSettings) sites.get(i);
            // Every site needs a name: Properties takes no null value.
            entries.setProperty(i + "." + NAME, site.getNodeName());
            for (Field field : settingFields()) {
                Object value = field.get(site);
                // A null field is left out, so on reading it keeps the value it has in a new site.
                if (value != null) {
                    String text = PASSWORDS.contains(field.getName()) ? cipher.encrypt(value.toString()) : value.toString();
                    // a password that cannot be encrypted is not written
                    if (text != null) {
                        entries.setProperty(i + "." + field.getName(), text);
                    }
                }
            }
        }
        OutputStream out = new FileOutputStream(file);
        try {
            entries.store(out, null);
        } finally {
            out.close();
        }
        // Only cleared once the write succeeded; a failed write leaves the changes marked as
        // pending.
        dirty = false;
    }

    public ConnectionSettings createNode(String name) {
        return new ConnectionSettings(name);
    }

    public void addNode(ConnectionSettings newNode) {
        sites.add(newNode);
        dirty = true;
    }

    public void removeNode(ConnectionSettings selectedNode, int row) {
        sites.remove(selectedNode);
        dirty = true;
    }

    public void deleteNode(ConnectionSettings selected) {
        // The site must be a child of the root, or DefaultMutableTreeNode throws
        // IllegalArgumentException.
        root.remove(selected);
        removeNode(selected, -1);
    }

    public void insertNode(ConnectionSettings newNode, int insertPosition) throws Exception {
        // The position must lie within both the root's children and the list. Inserting into the
        // root also takes the node from its former parent.
        root.insert(newNode, insertPosition);
        sites.insertElementAt(newNode, insertPosition);
        dirty = true;
    }

    /**
     * Renames the site that has the name of the given one, and moves it when
     * a position is given.
     *
     * @throws UiException if the new name is not valid or is taken
     */
    public void renameNode(ConnectionSettings selectedNode, int insertPosition, String newNodeName)
            throws Exception {
        // findNode also matches keys, so a name equal to any site's key is refused too.
        if (!isValidName(newNodeName) || findNode(newNodeName) != null) {
            throw new UiException(newNodeName);
        }
        // The site is found by name and may be another object than the one passed in. A name that
        // matches no site throws NullPointerException.
        ConnectionSettings site = findNode(selectedNode.getNodeName());
        site.setNodeName(newNodeName);
        if (insertPosition >= 0) {
            moveNode(site, insertPosition);
        }
        dirty = true;
    }

    public void moveNode(ConnectionSettings selectedNode, int insertPosition) throws Exception {
        // The position counts after the removal: moving a in [a, b, c] to 2 gives [b, c, a].
        // root.insert in insertNode moves the tree node the same way.
        sites.remove(selectedNode);
        insertNode(selectedNode, insertPosition);
    }

    /**
     * Writes the list with the given site in it, adding the site when it is
     * not in the list yet.
     */
    public void saveNode(ConnectionSettings selectedNode) throws Exception {
        // Nodes compare by identity, so a copy made by the copy constructor is added as another
        // site.
        if (!sites.contains(selectedNode)) {
            root.add(selectedNode);
            sites.add(selectedNode);
        }
        selected = selectedNode;
        saveChanges();
    }

    /**
     * Writes the changes that are not written yet.
     */
    public void refresh() throws Exception {
        if (dirty) {
            saveChanges();
        }
    }

    public ConnectionSettings getRoot() {
        return root;
    }

    /**
     * @return the sites whose name holds the filter, all when there is none
     */
    public Vector getChildren() {
        Vector children = new Vector();
        for (Object site : sites) {
            String name = ((ConnectionSettings) site).getNodeName();
            // Case-sensitive substring match. An empty filter matches every site. With a filter
            // set, a site with a null name is hidden.
            if (filter == null || (name != null && name.contains(filter))) {
                children.add(site);
            }
        }
        return children;
    }

    public String normalizePath(String path) {
        return (path == null) ? "" : path.trim();
    }

    public boolean isValidName(String name) {
        // A name of only whitespace is refused.
        return name != null && name.trim().length() > 0;
    }

    public void setFilter(String filterName) {
        filter = filterName;
    }

    /**
     * @return the site last saved
     */
    public ConnectionSettings getSelected() {
        return selected;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * @param query the name of a site, or the key of a site that has one
     * @return the site, or null when there is none
     */
    public ConnectionSettings findNode(String query) {
        for (Object element : sites) {
            ConnectionSettings site = (ConnectionSettings) element;
            // The first match in list order wins. Sites with an empty key are found by name only.
            // A null query throws NullPointerException.
            if (query.equals(site.getNodeName()) || (!"".equals(site.getKey()) && query.equals(site.getKey()))) {
                return site;
            }
        }
        return null;
    }
}
