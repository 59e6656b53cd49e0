/*
 * Reads interaction records and their arguments. doFindByUnid runs a SELECT on UCAP_INTERACTION
 * between initJdbcTemplate and recycleJdbcTemplate and passes the String[][] result to
 * translateArrayToList. That method builds one Interaction per data row and, for each, calls
 * getArgs, which runs a second query on UCAP_INTERACTION_ARG through the same jt without its own
 * init or recycle. getArgs therefore only works inside a caller's init/recycle bracket.
 * doFindByExecuteType is separate: it returns only the matching unids.
 */
package com.pelnetro.ucap.platform.cache.interaction;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InteractionManager extends ABaseManager implements
	IResourceManager {

    private static final Log LOG = LogFactory.getLog(InteractionManager.class);

    /**
     * Interaction table name used by doFindByUnid and doFindByExecuteType.
     */
    private static final String UCAP_INTERACTION = "UCAP_INTERACTION";

    /**
     * Argument table queried once per interaction in getArgs.
     */
    private static final String UCAP_INTERACTION_ARG = "UCAP_INTERACTION_ARG";

    public InteractionManager(JdbcTemplate jt) {
	super();
	this.jt = jt;
    }

    public InteractionManager() {
	super();
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
	// Doubles single quotes so the value stays inside the quoted literal, e.g. a'b becomes a''b. A
	// null input returns null and concatenates as the text null.
	return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据unid查询一条记录
     * 
     * @param unid
     * @return Interaction对象
     * @throws ManageException
     */
    public Interaction doFindByUnid(String unid) throws ManageException {
	Interaction interaction = null;
	String sql = "SELECT * FROM " + UCAP_INTERACTION + " "
		+ "WHERE interaction_unid = '" + escapeSql(unid) + "'";
	try {
	    initJdbcTemplate();
	    String[][] rs = jt.queryForArray(sql);
	    // This call also runs one argument query per returned row, all inside this try block.
	    List<Interaction> list = translateArrayToList(rs);
	    // Only the first interaction is returned, although arguments were loaded for every row.
	    if (list != null && list.size() > 0) {
		interaction = list.get(0);
	    }
	} catch (SQLException e) {
	    LOG.error(e);
	    throw new ManageException("错误sql：" + sql, e);
	} finally {
	    // Recycles after both the main query and all argument queries, since getArgs runs inside
	    // the try block.
	    recycleJdbcTemplate();
	}
	return interaction;
    }

    /**
     * 根据交互的unid查询其所包含的所有参数对象
     * 
     * @param unid
     * @return List Args对象
     * @throws ManageException
     */
    private List<Args> getArgs(String unid) throws ManageException {
	List<Args> list = new ArrayList<Args>();
	String sql = "SELECT * FROM " + UCAP_INTERACTION_ARG
		+ " WHERE arg_interaction_unid = '" + escapeSql(unid) + "'";
	try {
	    // Uses jt without calling initJdbcTemplate, relying on the caller having done so.
	    String[][] rs = jt.queryForArray(sql);
	    if (rs != null && rs.length > 1) {
		for (int i = 1; i < rs.length; i++) {
		    Args args = new Args();
		    // Matches header names case-insensitively, so ARG_NAME or arg_name both set the name.
		    // A row without either column still yields an Args with null fields.
		    for (int j = 0; j < rs[i].length; j++) {
			if (rs[0][j].equalsIgnoreCase("arg_name")) {
			    args.setName(rs[i][j]);
			}
			if (rs[0][j].equalsIgnoreCase("arg_value")) {
			    args.setValue(rs[i][j]);
			}
		    }
		    list.add(args);
		}
	    }
	} catch (SQLException e) {
	    LOG.error(e);
	    throw new ManageException("错误sql：" + sql, e);
	}
	return list;
    }

    /**
     * 根据执行类型查询相应的交互的unid编号列表
     * 
     * @param executeType
     * @return List<String> 交互的unid
     * @throws ManageException
     */
    public List<String> doFindByExecuteType(String executeType) throws ManageException {
	List<String> list = new ArrayList<String>();
	String sql = "SELECT interaction_unid FROM " + UCAP_INTERACTION
		+ " " + "WHERE interaction_execute_type = '" + escapeSql(executeType) + "'";
	try {
	    initJdbcTemplate();
	    String[][] rs = jt.queryForArray(sql);
	    if (rs != null && rs.length > 1) {
		for (int i = 1; i < rs.length; i++) {
		    // Row 0 is the header; for example, a three-row result adds two unids.
		    list.add(rs[i][0]);
		}
	    }
	} catch (SQLException e) {
	    LOG.error(e);
	    throw new ManageException("错误sql：" + sql, e);
	} finally {
	    recycleJdbcTemplate();
	}
	// An empty list, never null, when nothing matches.
	return list;
    }

    /**
     * 将查询结果转化为一个包含Interaction对象集合的list对象
     * 
     * @param rs
     * @return list Interaction对象的集合
     * @throws ManageException
     */
    private List<Interaction> translateArrayToList(String[][] rs)
	    throws ManageException {
	// Stays null for a null or header-only result; doFindByUnid checks for this before taking
	// element 0.
	List<Interaction> list = null;
	if (rs != null && rs.length > 1) {
	    list = new ArrayList<Interaction>();
	    String[] columnNames = rs[0];

	    /* 获取各字段在数组columnNames结构中的位置 */
	    int unidIndex = ArrayUtils.indexOf(columnNames, "interaction_unid");
	    int nameIndex = ArrayUtils.indexOf(columnNames, "interaction_name");
	    int implClassIndex = ArrayUtils.indexOf(columnNames,
		    "interaction_impl_class");
	    int resultClassIndex = ArrayUtils.indexOf(columnNames,
		    "interaction_result_class");
	    int factoryIndex = ArrayUtils.indexOf(columnNames,
		    "interaction_factory");
	    int typeIndex = ArrayUtils.indexOf(columnNames, "interaction_type");
	    int executeTypeIndex = ArrayUtils.indexOf(columnNames,
		    "interaction_execute_type");
	    int implParamIndex = ArrayUtils.indexOf(columnNames,
		    "interaction_impl_param");
	    int appIndex = ArrayUtils.indexOf(columnNames,
		    "interaction_belong_to_app");

	    /* 根据各字段在数组中的位置给Interaction对象各字段赋值 */
	    for (int i = 1; i < rs.length; i++) {
		Interaction interaction = new Interaction();
		// Fields whose column is absent are skipped and stay null.
		if (unidIndex >= 0) {
		    interaction.setUnid(rs[i][unidIndex]);
		}
		if (nameIndex >= 0) {
		    interaction.setName(rs[i][nameIndex]);
		}
		if (implClassIndex >= 0) {
		    interaction.setImplClass(rs[i][implClassIndex]);
		}
		if (resultClassIndex >= 0) {
		    interaction.setResultClass(rs[i][resultClassIndex]);
		}
		if (factoryIndex >= 0) {
		    interaction.setFactory(rs[i][factoryIndex]);
		}
		if (typeIndex >= 0) {
		    interaction.setType(rs[i][typeIndex]);
		}
		if (executeTypeIndex >= 0) {
		    interaction.setExecuteType(rs[i][executeTypeIndex]);
		}
		if (implParamIndex >= 0) {
		    interaction.setImplParam(rs[i][implParamIndex]);
		}
		if (appIndex >= 0) {
		    interaction.setBelongToApp(rs[i][appIndex]);
		}
		// Runs one query per data row; for example, five interactions cause five argument queries
		// after the main one.
		List<Args> args = getArgs(interaction.getUnid());
		interaction.setArgsList(args);
		list.add(interaction);
	    }
	}
	return list;
    }

}
