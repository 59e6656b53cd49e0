/*
 * Selects whether UmcUserManager.doAction inserts, updates or deletes a user.
 */
package com.pelnetro.ucap.umc.manager;

/**
 * 管理动作类型
 */
public enum ManagerActionType {
  ADD,EDIT,DEL
}
