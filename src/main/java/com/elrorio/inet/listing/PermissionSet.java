/*
 * Holds ten independent boolean permission flags of a listing entry, each read and written through
 * its own getter and setter pair. The set keeps no letter text, only the flags, so whatever builds
 * or prints the letters maps each one to its accessor. A set can be copied so that changes to the
 * copy leave the original as it was.
 */
package com.elrorio.inet.listing;

/**
 * The permission facts of an MLSx entry (RFC 3659 "perm"), one flag per
 * letter: a c d e f l m p r w.
 */
public final class PermissionSet {

    /**
     * Every flag starts false, so a flag that no setter has touched reads as not granted.
     */
    private boolean append;
    private boolean create;
    private boolean delete;
    private boolean execute;
    private boolean force;
    private boolean list;
    private boolean mkdir;
    private boolean password;
    private boolean read;
    private boolean write;

    public PermissionSet() {
    }

    /**
     * Copies all ten flags field by field, so later setter calls on either set leave the other
     * unchanged; a null argument throws NullPointerException at the first read. A flag added to
     * the class has to be copied here too, or each copy would read it as false.
     */
    public PermissionSet(PermissionSet other) {
        append = other.append;
        create = other.create;
        delete = other.delete;
        execute = other.execute;
        force = other.force;
        list = other.list;
        mkdir = other.mkdir;
        password = other.password;
        read = other.read;
        write = other.write;
    }

    /** 'a' */
    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    /** 'c' */
    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    /** 'd' */
    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    /** 'e' */
    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    /** 'f' */
    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    /** 'l' */
    public boolean isList() {
        return list;
    }

    public void setList(boolean list) {
        this.list = list;
    }

    /** 'm' */
    public boolean isMkdir() {
        return mkdir;
    }

    public void setMkdir(boolean mkdir) {
        this.mkdir = mkdir;
    }

    /** 'p' */
    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    /** 'r' */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /** 'w' */
    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }
}
