/*
 * Builds an SQL WHERE fragment that limits a view's rows by the data role of the current user.
 * getConditionSql first checks that the view has entries in the global ViewDataRole resource. It
 * then asks DataRoleManager for a data-role id from the user's roles and the view, and loads that
 * DataRole. getSqlByIdentify uses either the role's interaction, whose execute result becomes the
 * fragment, or its identify code, which getSqlByRoleType turns into creator or department filters.
 * addDataRoleCondition joins that fragment onto an existing condition with AND.
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.platform.cache.datarole.DataRole;
import com.pelnetro.ucap.platform.cache.datarole.DataRoleManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataRoleWrapper
{

    private static final Log log = LogFactory.getLog(DataRoleWrapper.class);

    /**
     * 根据标识获取标识处理条件
     * 
     * @param viewId 视图id
     * @param session Session
     * @param request UcapRequest
     * @return 返回标识处理条件
     */
    public String getConditionSql(String viewId, List<Item> items, Session session,
            UcapRequest request, Object jObject)
    {
        String returnSql = "";
        // With a null session or empty view id there is no fragment; the result is "".
        if ((session == null) || StringUtils.isEmpty(viewId))
        {
            return returnSql;
        }
        // Views with no entries in the global ViewDataRole resource get no data-role restriction.
        IGlobalResource gr = GlobalUtils.getResource(null, GlobalResourceType.ViewDataRole);
        List<String> values = gr.getData(viewId);
        if ((values == null) || values.isEmpty())
        {
            return returnSql;
        }
        // 当前用户
        User user = session.getUser();
        if (user == null)
        {
            return returnSql;
        }
        // The value read from getRoles is passed together with the view id to find the matching
        // data-role id.
        String userId = user.getRoles();
        DataRoleManager dr = new DataRoleManager();
        try
        {
            String dataRoleId = dr.getIdentify(userId, viewId);
            if (StringUtils.isNotEmpty(dataRoleId))
            {
                DataRole dataRole = new DataRole();
                dataRole = (DataRole) dr.doFindByUnid(dataRoleId);
                if (dataRole != null)
                {
                    returnSql = getSqlByIdentify(dataRole, session, request, jObject);
                }
                
            }
        }
        catch (ManageException e)
        {
            // A lookup failure is logged, and the result stays "", so the view is not restricted.
            log.error(e);
        }
        
        return returnSql;
    }

    /**
     * 通过标识获取sql
     */
    private String getSqlByIdentify(DataRole dataRole, Session session, UcapRequest request,
            Object jObject)
    {
        String result = "";
        // An interaction takes precedence over an identify code. If both are empty, the result is
        // "".
        if (StringUtils.isNotEmpty(dataRole.getInteraction()))
        {
            result = getByInteraction(dataRole.getInteraction(), session, request, jObject);
        }
        else if (StringUtils.isNotEmpty(dataRole.getIdentify()))
        {
            result = getSqlByRoleType(dataRole.getIdentify(), session);
        }
        return result;
    }

    /**
     * 通过交互接口
     */
    private static String getByInteraction(String interaction, Session session,
            UcapRequest request, Object jObject)
    {
        // null, not "", is returned when the interaction cannot be produced, when it returns null,
        // or when it throws. addDataRoleCondition treats a null fragment as empty.
        String val = null;
        try
        {
            IInteraction iinteraction =
                    InteractionWrapper.produce(interaction, session, request,
                            jObject);
            if (iinteraction == null)
            {
                return val;
            }
            Object obj = iinteraction.execute();
            if (obj != null)
            {
                val = obj.toString();
            }
        }
        catch (InteractionException e)
        {
            log.error(e);
        }
        return val;
    }

    /**
     * 通过已有标识获取sql
     * 
     * @param identify
     * @param session
     * @return
     */
    private String getSqlByRoleType(String identify, Session session)
    {
        String result = "";
        if (session == null)
        {
            return result;
        }
        User user = session.getUser();
        // Identify codes are matched without regard to case, since they are lowercased first.
        identify = identify.toLowerCase();
        if ("br".equals(identify))
        {
            // "br" keeps only rows created by the current user, for example "
            // ucap_doc_creator='U1' ".
            result = new StringBuilder(" ucap_doc_creator='").append(user.getUnid()).append("' ").toString();
        }
        else if ("bbm".equals(identify))
        {
            // "bbm" matches any of the user's departments. Example: depts "d1,d2" give " (
            // ucap_doc_create_dept='d1'   or  ucap_doc_create_dept='d2' )". The outer parentheses
            // keep the ORs together when the fragment is joined with AND.
            String[] dept = user.getDepts().split(",");
            for (int i = 0; i < dept.length; i++)
            {
                if (i == 0)
                {
                    result = new StringBuilder(result).append(" ucap_doc_create_dept='").append(dept[i]).append("' ").toString();
                }
                else
                {
                    result = new StringBuilder(result).append("  or  ucap_doc_create_dept='").append(dept[i]).append("' ").toString();
                }
            }
            result = new StringBuilder(" (").append(result).append(")").toString();
        }
        else if ("zsxj".equals(identify))
        {
            DataRoleManager dr = new DataRoleManager();
            // "zsxj" matches rows created by the user or by anyone returned by getUserLowerIds. If
            // that returns "", the text is "U1,", and String.split drops the trailing empty entry,
            // leaving just "U1".
            String userIds = new StringBuilder(String.valueOf(user.getUnid())).append(",").append(dr.getUserLowerIds(user.getUnid())).toString();
            String[] userId = userIds.split(",");
            for (int i = 0; i < userId.length; i++)
            {
                if (i == 0)
                {
                    result = new StringBuilder(result).append(" ucap_doc_creator='").append(userId[i]).append("' ").toString();
                }
                else
                {
                    result = new StringBuilder(result).append("  or  ucap_doc_creator='").append(userId[i]).append("' ").toString();
                }
            }
            result = new StringBuilder(" (").append(result).append(")").toString();
        }
        else if ("fgbm".equals(identify))
        {
            // "fgbm" builds the same OR list as "bbm", but from the departments the user manages
            // instead of the user's own.
            String[] dept = user.getManageDepts().split(",");
            for (int i = 0; i < dept.length; i++)
            {
                if (i == 0)
                {
                    result = new StringBuilder(result).append(" ucap_doc_create_dept='").append(dept[i]).append("' ").toString();
                }
                else
                {
                    result = new StringBuilder(result).append("  or  ucap_doc_create_dept='").append(dept[i]).append("' ").toString();
                }
            }
            result = new StringBuilder(" (").append(result).append(")").toString();
        }
        else if ("bbmyjxsbm".equals(identify))
        {
            DataRoleManager dr = new DataRoleManager();
            // "bbmyjxsbm" matches the user's departments plus those returned by
            // getUserLowerDeptIds, joined with a comma and split the same way as above.
            String deptIds =
                    new StringBuilder(String.valueOf(user.getDepts())).append(",").append(dr.getUserLowerDeptIds(user.getDepts())).toString();
            String[] deptId = deptIds.split(",");
            for (int i = 0; i < deptId.length; i++)
            {
                if (i == 0)
                {
                    result = new StringBuilder(result).append(" ucap_doc_create_dept='").append(deptId[i]).append("' ").toString();
                }
                else
                {
                    result = new StringBuilder(result).append("  or  ucap_doc_create_dept='").append(deptId[i]).append("' ").toString();
                }
            }
            result = new StringBuilder(" (").append(result).append(")").toString();
        }
        else if ("xjgly".equals(identify))
        {
            // 预留
        }
        // For "xjgly" and any unrecognised code the result stays "".
        return result;
    }

    /**
     * 增加标识处理条件 <br>
     * 为解决用户自定sql条件已存在时增加标识条件 <br>
     * 若结果为空则返回原sql条件，否则返回原条件加标识处理条件
     */
    public String addDataRoleCondition(String extroCon, String addCondition)
    {
        // extroCon must not be null when addCondition is non-empty, because trim is called on it.
        // A blank extroCon is replaced by addCondition. Otherwise "a=1" and "b=2" give "(a=1) and
        // (b=2)".
        String inExtraCon = extroCon;
        if (StringUtils.isNotEmpty(addCondition))
        {
            if (StringUtils.isEmpty(inExtraCon.trim()))
            {
                inExtraCon = addCondition;
            }
            else
            {
                inExtraCon =
                        new StringBuilder("(").append(inExtraCon).append(")").append(" and ").append("(").append(addCondition).append(")").toString();
            }
        }
        return inExtraCon;
    }
}
