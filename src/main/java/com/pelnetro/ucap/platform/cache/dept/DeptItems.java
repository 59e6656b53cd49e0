/*
 * Wraps a list of Dept objects as one result set for the tree-building calls.
 */
package com.pelnetro.ucap.platform.cache.dept;

import java.util.List;

/**
 * 部门对象结果集
 */
public class DeptItems
{

    /**
     * 部门资源对象集合
     */
    private List<Dept> deptItems;
    
    public List<Dept> getDeptItems() {
        return deptItems;
    }
    public void setDeptItems(List<Dept> deptItems) {
        this.deptItems = deptItems;
    }
}
