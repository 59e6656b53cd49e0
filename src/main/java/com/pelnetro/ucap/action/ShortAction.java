/*
 * Dispatches shortcut-menu requests on the "act" parameter: building the shortcut tree, reading
 * one shortcut, saving a root set or an item, moving, deleting and listing the user's shortcut
 * sets. Each branch creates its own ShortcutsManager (or UiShort) and turns the result into a
 * string reply: JSON text, "true"/"false", or "nochange" when a save returns nothing. A manager
 * failure during a save becomes an ActionException, while a failure listing user shortcuts is only
 * logged. Unknown or missing act values yield null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.shortcut.Shortcut;
import com.pelnetro.ucap.platform.authorized.shortcut.Shortcuts;
import com.pelnetro.ucap.platform.authorized.shortcut.ShortcutsManager;
import com.pelnetro.ucap.platform.authorized.shortcut.UiShort;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShortAction implements IUcapAction {
    private static final Log LOG = LogFactory.getLog(ShortAction.class);

    @Override
    public Object execute(UcapRequest request) throws ActionException {
        Session session = request.getSession();
        String act = request.getParameter("act");
        UiShort uis = new UiShort();
        // This check comes before the null check, and calling equalsIgnoreCase on the literal lets
        // a missing act pass it and reach the null return below.
        if ("getShortTree".equalsIgnoreCase(act)) {
            String unid = request.getParameter("shortUnid");
            return uis.getShortsJson(unid, session);
        }
        if (act == null) {
            return null;
        }
        //获取一个快捷菜单信息
        if (act.equalsIgnoreCase("getShortItem")) {
            ShortcutsManager sm = new ShortcutsManager();
            String unid = request.getParameter("unid");
            JSONObject json = sm.getShortcutJson(unid, request);
            return StringUtil.convertObjectToString(json);
        } else if (act.equalsIgnoreCase("saveShortRoot")) {
            ShortcutsManager sm = new ShortcutsManager();
            Shortcuts shortcuts = null;
            try {
                shortcuts = sm.saveShortcuts(request, session);
            } catch (ManageException e) {
                e.printStackTrace();
                LOG.error(e);
                throw new ActionException(e);
            }
            // A null result from the save reaches the client as the literal "nochange" rather than
            // as JSON.
            if (shortcuts == null) {
                return "nochange";
            }
            return StringUtil.convertObjectToString(JSONObject.fromObject(shortcuts));
        } else if (act.equalsIgnoreCase("saveShortItem")) {
            ShortcutsManager sm = new ShortcutsManager();
            Shortcut shortcut = null;
            try {
                shortcut = sm.saveShortcut(request, session);
            } catch (ManageException e) {
                e.printStackTrace();
                LOG.error(e);
                throw new ActionException(e);
            }
            if (shortcut == null) {
                return "nochange";
            }
            return StringUtil.convertObjectToString(JSONObject.fromObject(shortcut));
        } else if (act.equalsIgnoreCase("move")) {
            boolean result = true;
            ShortcutsManager sm = new ShortcutsManager();
            // The initial true is always replaced by the manager's answer, so the reply is
            // whatever move returns, as "true" or "false".
            result = sm.move(request);
            return String.valueOf(result);
        } else if (act.equalsIgnoreCase("delete")) {
            ShortcutsManager sm = new ShortcutsManager();
            String unid = request.getParameter("unid");
            String flag = request.getParameter("flag");
            boolean result = true;
            // Only the flag "root" (in any case) deletes a whole shortcut set by its unid; any
            // other or absent flag deletes a single shortcut.
            if ("root".equalsIgnoreCase(flag)) {
                //删除根树
                result = sm.doDeleteByShortCutsUnid(unid, session);
            } else {
                //删除子节点，快捷方式
                result = sm.doDeleteByShortCutUnid(unid, session);
            }
            return String.valueOf(result);
        } else if (act.equalsIgnoreCase("getUserCuts")) {
            ShortcutsManager sm = new ShortcutsManager();
            List<Shortcuts> cuts = null;
            try {
                cuts = sm.getUserShortcutsList(session);
                // A null or empty list answers null, the same reply the client gets when listing
                // fails.
                if (cuts != null && cuts.size() > 0) {
                    JSONArray jsonArray = JSONArray.fromObject(cuts);
                    return StringUtil.convertObjectToString(jsonArray);
                } else {
                    return null;
                }
            } catch (ManageException e) {
                e.printStackTrace();
                LOG.error(e);
            }
        }
        // Reached for act values that match no branch, and after a logged getUserCuts failure.
        return null;
    }

}
