/*
 * Holds one shortcut collection: its identity, its names, the app, departments and users it
 * belongs to, and a raw List of shortcuts. The static constants name its table, ucap_shortcuts,
 * and its key column. Every field is read and written only through plain getters and setters, with
 * no checks.
 */
package com.pelnetro.ucap.platform.authorized.shortcut;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

import java.util.List;

public class Shortcuts implements IAuthorizedRes{

    /**
     * These constants are static but not final. PK_NAME is built once when the class loads, so
     * with the prefix collection_ it becomes collection_unid. Later changes to FIELD_PREFIX do not
     * change it.
     */
    public static String FIELD_PREFIX = "collection_";
    public static String TABLE_NAME = "ucap_shortcuts";
    public static String PK_NAME = new StringBuilder(FIELD_PREFIX).append("unid").toString();

	private String unid;
    private String name;
    private String displayName;
    private String displayNameSpell;
    private String belongToApp;
    private String belongToDepts;
    private String belongToUsers;
    /**
     * This is a raw List, so no element type is enforced. Whatever list is set is stored as given
     * and returned as the same reference.
     */
    private List shortcuts;
    private String punid;

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getBelongToApp() {
        return belongToApp;
    }

    public void setBelongToApp(String belongToApp) {
        this.belongToApp = belongToApp;
    }

    public String getBelongToDepts() {
        return belongToDepts;
    }

    public void setBelongToDepts(String belongToDepts) {
        this.belongToDepts = belongToDepts;
    }

    public String getBelongToUsers() {
        return belongToUsers;
    }

    public void setBelongToUsers(String belongToUsers) {
        this.belongToUsers = belongToUsers;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNameSpell() {
        return displayNameSpell;
    }

    public void setDisplayNameSpell(String displayNameSpell) {
        this.displayNameSpell = displayNameSpell;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List shortcuts) {
        this.shortcuts = shortcuts;
    }

    public String getPunid() {
        return punid;
    }

    public void setPunid(String punid) {
        this.punid = punid;
    }
}
