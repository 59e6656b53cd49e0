/*
 * Declares a serializable resource that exposes separate use and unuse scope strings.
 */
package com.pelnetro.ucap.authorization;

import java.io.Serializable;

public interface IScopeRes extends Serializable
{

    public String getUseScopes();

    public String getUnuseScopes();
}
