/*
 * Static facade for user operations. Lookups by resource unid or by name go to UserManager, while
 * add, edit and delete each use a new UmcUserManager. Comma-separated unid lists are split and
 * handled one item at a time.
 */
package com.pelnetro.ucap.umc.api;

import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.umc.manager.UmcUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户API
 *
 */

public class UMCUserApi {

    /**
     * 获得用户基本信息
     *
     * @param unid
     * @return
     */
    public static User getUser(String unid) {
        return UserManager.getUserByResourceUnid(unid);
    }

    /**
     * @param unids 以,分隔
     * @return
     */
    public static List<User> getUsers(String unids) {
        List<User> itemsList = new ArrayList<User>();
        // Unlike the department list, unids that resolve to no user are skipped, so the result can
        // be shorter than the input; parts are not trimmed.
        for (String id : unids.split(",")){
            User item=getUser(id);
            if(item!=null){
                itemsList.add(item);
            }
        }
        return itemsList;
    }

    /**
     * 通过用户登录名获取用户
     *
     * @param name 登录名
     * @return
     */
    public static User getUserByLoginName(String name) throws ManageException {
        // Passes 0 where getUserByCnName passes 1; both hand the name unchanged to doFindByName.
        return getUserByName(name, 0);
    }

    /**
     * 通过用户姓名获取用户
     *
     * @param name 姓名
     * @return
     */
    public static User getUserByCnName(String name) throws ManageException {
        return getUserByName(name, 1);
    }


    public static User addUser(User item){
        UmcUserManager manager = new UmcUserManager();
        return manager.addUser(item);
    }

    public static User editUser(User item){
        UmcUserManager manager = new UmcUserManager();
        return manager.editUser(item);
    }

    /**
     * 批量删除用户
     * @param unids
     * @return
     */
    public static Boolean delUser(String unids){
        UmcUserManager manager = new UmcUserManager();
        // result starts true and turns false once any delete reports failure, but the loop still
        // attempts every remaining unid.
        Boolean result = true;
        for (String unid : unids.split(",")){
            if (!manager.delUser(unid)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Shared by both name lookups; cn goes straight to UserManager.doFindByName, and any
     * ManageException it throws propagates to the caller.
     */
    private static User getUserByName(String name, int cn) throws ManageException {
        UserManager manager = new UserManager();
        return manager.doFindByName(name, cn);
    }
}
