/*
 * Builds the JSON for a tree of related forms within one module that is expanded level by level.
 * With no formUnid, the roots are the module's forms that are not the relation table of a foreign
 * relation owned by another form of the module, read from ucap_form and ucap_form_foreign. With a
 * formUnid, the children are that form's foreign relation tables, resolved through the form
 * resource cache and kept only when they belong to the requested module. A node is a leaf when its
 * form has no foreign relations. getFormIds and isSlave support the root query, and any action
 * other than getTarget returns null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.ui.tree.UiTreeNode;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 表单关联关系树
 */
public class FormRelationAction implements IUcapAction
{

    public Object execute(UcapRequest request) throws ActionException
    {
        String action = request.getParameter("action");
        // Stays null for any other action, for a form missing from the cache, or for a form whose
        // foreign list is null, and the caller then gets null.
        String json = null;
        if (action != null && action.equalsIgnoreCase("getTarget"))
        {
            String moduleId = request.getParameter("moduleId");
            String formUnid = request.getParameter("formUnid");
            // 根节点的显示
            if (StringUtils.isEmpty(formUnid))
            {
                JdbcTemplate jt = JDBCTool.getPlatformDBTool();
                try
                {
                    jt.open();
                    // Single quotes in moduleId are doubled before it goes into the SQL literal.
                    String fselectSql = "select form_unid,form_name_cn from ucap_form where form_module_unid='"
                        + StringUtils.replace(moduleId, "'", "''") + "'";
                    String[][] frs = jt.queryForArray(fselectSql);
                    // Fetches every foreign relation whose relation table is a form of this
                    // module; isSlave uses it to hide forms that appear as children.
                    String rselectSql = "select t.foreign_form_unid,t.foreign_relation_table from ucap_form_foreign t ";
                    rselectSql += " where t.foreign_relation_table in(select form_unid from ucap_form where form_module_unid='"
                        + StringUtils.replace(moduleId, "'", "''") + "')";
                    String[][] rrs = jt.queryForArray(rselectSql);
                    if (frs != null && frs.length > 1)
                    {
                        json = "[";
                        // frs has more than one row here, so getFormIds returns a non-null list.
                        List<String> formUnids = this.getFormIds(frs);
                        // Starts at 1 because row 0 is treated as the header row of the query
                        // result.
                        for (int i = 1; i < frs.length; i++)
                        {
                            boolean isSlave = this.isSlave(formUnids,
                                rrs,
                                frs[i][0]);
                            // For example, if form A owns a foreign relation with table B in the
                            // same module, isSlave finds the row (A, B), so B is left out of the
                            // roots and appears only under A.
                            if (!isSlave)
                            {
                                boolean isLeaf = true;
                                try
                                {
                                    // A cache lookup failure only prints the error and leaves the
                                    // node marked as a leaf.
                                    ResourceCache cache = ResourceContext.newInstance()
                                        .getResourceCache("form");
                                    Form form = (Form)cache.getResource(frs[i][0]);
                                    if (form.getForeigns() != null
                                        && !form.getForeigns().isEmpty())
                                    {
                                        isLeaf = false;
                                    }
                                }
                                catch (ResourceException e)
                                {
                                    e.printStackTrace();
                                }
                                UiTreeNode utn = new UiTreeNode();
                                utn.setId(frs[i][0]);
                                utn.setText(frs[i][1]);
                                utn.setLeaf(isLeaf);
                                // The first node is appended without a leading comma and later
                                // ones are comma-separated, giving a JSON array of node objects.
                                if (json.equals("["))
                                {
                                    json += utn.getJsonString(false);
                                }
                                else
                                {
                                    json += "," + utn.getJsonString(false);
                                }
                            }
                        }
                        // If every form of the module is a child, the result is the empty array
                        // "[]".
                        json += "]";
                    }

                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    throw new ActionException(e);
                }
                finally
                {
                    // The connection is closed even when a query fails.
                    jt.close();
                }
            }
            // 其他节点显示
            else
            {
                try
                {
                    ResourceCache cache = ResourceContext.newInstance()
                        .getResourceCache("form");
                    // Children come from the cached form definition, not from the database.
                    Form form = (Form)cache.getResource(formUnid);
                    if (form != null)
                    {
                        List<Foreign> foreigns = form.getForeigns();
                        if (foreigns != null)
                        {
                            json = "[";
                            for (int i = 0; i < foreigns.size(); i++)
                            {
                                Foreign foreign = foreigns.get(i);
                                // The relation table value serves as the cache key of the child
                                // form.
                                String foreignTable = foreign.getRelationTable();
                                boolean isLeaf = true;
                                Form foreignForm = (Form)cache.getResource(foreignTable);
                                // Children from other modules, or missing from the cache, are left
                                // out, so the tree stays within the requested module.
                                if (foreignForm != null
                                    && moduleId.equals(foreignForm.getModuleUnid()))
                                {
                                    if (foreignForm.getForeigns() != null
                                        && !foreignForm.getForeigns().isEmpty())
                                    {
                                        isLeaf = false;
                                    }
                                    UiTreeNode utn = new UiTreeNode();
                                    utn.setId(foreignTable);
                                    utn.setText(foreignForm.getNameCn());
                                    utn.setLeaf(isLeaf);
                                    if (json.equals("["))
                                    {
                                        json += utn.getJsonString(false);
                                    }
                                    else
                                    {
                                        json += "," + utn.getJsonString(false);
                                    }
                                }
                            }
                            json += "]";
                        }
                    }
                }
                catch (ResourceException e)
                {
                    e.printStackTrace();
                    throw new ActionException(e);
                }
            }
        }
        return json;
    }

    /**
     * Collects column 0 of each data row, skipping header row 0, and returns null when there are
     * no data rows. For example, rows [header, [f1, n1], [f2, n2]] give [f1, f2].
     */
    public List<String> getFormIds(String[][] rs)
    {
        List<String> result = null;
        if (rs != null && rs.length > 1)
        {
            result = new ArrayList<String>();
            for (int i = 1; i < rs.length; i++)
            {
                result.add(rs[i][0]);
            }
        }
        return result;
    }

    /**
     * Returns true as soon as a row of rrs has formUnid in column 1 and one of the module's form
     * ids in column 0, and false when rrs has fewer than two rows. Unlike getFormIds, the loop
     * starts at row 0.
     */
    public boolean isSlave(List<String> formUnids, String[][] rrs,
        String formUnid)
    {
        boolean result = false;
        if (rrs != null && rrs.length >= 2)
        {
            for (int i = 0; i < rrs.length; i++)
            {
                if (rrs[i][1].equals(formUnid) && formUnids.contains(rrs[i][0]))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
