/*
 * Applies GlobalResource's table loading and lookups unchanged; its constructors only pass their
 * arguments to the matching parent constructors.
 */
package com.pelnetro.ucap.session;

import java.util.ArrayList;

public class GlobalUser extends GlobalResource implements IGlobalResource {

	public GlobalUser(String tableName, String pkName, String displayName)
			throws SessionException {
		super(tableName, pkName, displayName);
	}

	public GlobalUser(String tableName, String pkName, String displayName,
			ArrayList<String> tableFields) throws SessionException {
		super(tableName, pkName, displayName, tableFields);
	}

}
