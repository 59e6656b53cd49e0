/*
 * Declares a serializable resource that exposes its unid and punid and carries mutable comma-style
 * owner user and dept lists.
 */
package com.pelnetro.ucap.authorization;

import java.io.Serializable;

public interface IAuthorizedRes extends Serializable
{
    public String getUnid();

    public String getPunid();

    public String getBelongToUsers();

    public void setBelongToUsers(String belongToUsers);

    public String getBelongToDepts();

    public void setBelongToDepts(String belongToDepts);
}
