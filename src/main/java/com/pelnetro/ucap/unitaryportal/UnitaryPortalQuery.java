/*
 * Extends UnitaryPortal with query-only criteria: two flags for whether belongToApp and
 * relsourceUnid are null, and a roles pattern. The flags default to false and the pattern to null
 * until set.
 */
package com.pelnetro.ucap.unitaryportal;

public class UnitaryPortalQuery extends UnitaryPortal{
    private boolean belongToAppIsNull;
    private boolean relsourceUnidIsNull;//关联原数据是否为空
    /**
     * Null until set, and no wildcard is added to it here.
     */
    private String belongToRolesLike;
    

    /**
     * 所属应用是否为空
     */
    public boolean isBelongToAppIsNull() {
        return belongToAppIsNull;
    }

    public void setBelongToAppIsNull(boolean belongToAppIsNull) {
        this.belongToAppIsNull = belongToAppIsNull;
    }

    public boolean isRelsourceUnidIsNull() {
        return relsourceUnidIsNull;
    }

    public void setRelsourceUnidIsNull(boolean relsourceUnidIsNull) {
        this.relsourceUnidIsNull = relsourceUnidIsNull;
    }

	public String getBelongToRolesLike() {
		return belongToRolesLike;
	}

	public void setBelongToRolesLike(String belongToRolesLike) {
		this.belongToRolesLike = belongToRolesLike;
	}
    
}
