/*
 * Static entry points for department operations, each creating a fresh UmcDeptManager for the
 * call. The comma-separated variants split the list and apply the single-item call to each part in
 * order.
 */
package com.pelnetro.ucap.umc.api;

import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.umc.manager.ManagerActionType;
import com.pelnetro.ucap.umc.manager.UmcDeptManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 组织UMC层API
 *
 */
public class UMCDeptApi {
    private final static Log log = LogFactory.getLog(UMCDeptApi.class);

    /**
     * 获取部门
     *
     * @param unid
     * @return
     */
    public static Dept getDept(String unid) {
        UmcDeptManager deptManager = new UmcDeptManager();
        Dept dept = deptManager.getDeptByResourceUnid(unid);
        deptManager = null;
        return dept;
    }

    public static List<Dept> getDepts(String unids) {
        List<Dept> itemsList = new ArrayList<Dept>();

        // unids must not be null; each part is looked up untrimmed, and whatever getDept returns
        // is appended unfiltered, so the list has one entry per part, e.g. "a,b" gives two.
        String[] unidArray = unids.split(",");
        for (String id : unidArray) {
            itemsList.add(getDept(id));
        }

        return itemsList;
    }

    /**
     * 新增一个部门
     *
     * @param item
     * @return
     */
    public static Dept addDept(Dept item) {
        UmcDeptManager manager = new UmcDeptManager();
        // Dispatches the manager's doAction with ADD and hands back the Dept it returns; editDept
        // does the same with EDIT.
        return manager.doAction(item, ManagerActionType.ADD);
    }

    /**
     * 修改一个部门
     *
     * @param item
     * @return
     */
    public static Dept editDept(Dept item) {
        UmcDeptManager manager = new UmcDeptManager();
        return manager.doAction(item, ManagerActionType.EDIT);
    }

    /**
     * 批量删除部门
     *
     * @param unids
     * @return
     */
    public static Boolean delDept(String unids){
        UmcDeptManager deptManager = new UmcDeptManager();
        // Each unid is deleted with a null second argument, and true is returned whatever the
        // individual deletes did.
        for (String unid : unids.split(",")) {
            deptManager.doDeleteByDeptUnid(unid, null);
        }
        return true;
    }
}
