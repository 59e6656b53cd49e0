/*
 * Builds a fixed list of CREATE TABLE statements for workflow data (form relations, opinions,
 * to-do items, transfers, flow logs, attachments, flow configuration and flow instances) and runs
 * them as one batch on an application's database. build obtains a JdbcTemplate for the
 * application, opens it, turns off auto-commit, runs the batch, then commits, or rolls back and
 * logs on any exception, and closes it in every case. The statements are literal strings using
 * VARCHAR2, BLOB and NUMBER types and are not produced through Table or Dialect.
 */
package com.pelnetro.ucap.tablespace;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定义流转相关的表，并在应用的数据库中创建这些表
 */
public class FlowTableBuild {
	
	private static final Log LOG = LogFactory.getLog(FlowTableBuild.class);
	
	/**
	 * 创建流转相关的表
	 * @param appUnid
	 */
	public void build(String appUnid){
		//应用UNID为空时直接返回
		if(StringUtils.isEmpty(appUnid)){
			// Returns without opening any connection, so nothing is created or logged.
			return;
		}
		// This lookup sits outside the try, so an exception thrown here reaches the caller instead
		// of being logged.
		JdbcTemplate jt = JDBCTool.getAppDBTool(appUnid);
		// The list order is the order in which the batch runs the statements.
		List<String> sqlList = getSqlList();
		try {
			jt.open();
			// Auto-commit is turned off so that the batch is committed or rolled back as a unit by
			// the calls below.
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			// Reached only when batchUpdate returned without throwing.
			jt.commit();
		} catch (Exception ex) {
			// Any exception from open, setAutoCommit, batchUpdate or commit leads here.
			jt.rollback();
			// The exception is logged and not rethrown, so the caller gets the same void return on
			// failure as on success.
			LOG.error(ex);
		} finally {
			// Runs after both the success and the failure path, so the connection is closed either
			// way.
			jt.close();
		}
	}
	
	/**
	 * 表单关系表
	 * @return
	 */
	private static String getUcapFWFromRelattion(){
		// Only RELATION_UNID is declared not null, and no PRIMARY KEY clause appears in this
		// statement.
		return "create table UCAP_FW_FROM_RELATION("
				+"RELATION_DOC_UNID VARCHAR2(32),"
				+"RELATION_TABLE_NAME VARCHAR2(100), "
				+"RELATION_FORM_DOC_ID VARCHAR2(100),"
				+"RELATION_UNID VARCHAR2(32) not null)";
	}

	/**
	 * 意见表
	 */
	private static String getUcapFWOpinion(){
		// OPINION_UNID is the one not-null column; OPINION_CONTENT holds up to 4000 characters,
		// and time columns are stored as VARCHAR2(50) strings.
		return "create table UCAP_FW_OPINION("
				+"OPINION_UNID VARCHAR2(32) not null,"
				+"OPINION_FLOW_INSTANCE_ID VARCHAR2(32),"
				+"OPINION_DOC_ID VARCHAR2(32),"
				+"OPINION_FLOW_ID VARCHAR2(32),"
				+"OPINION_FLOW_NAME VARCHAR2(100),"
				+"OPINION_NODE_ID VARCHAR2(32),"
				+"OPINION_NODE_NAME VARCHAR2(100),"
				+"OPINION_FATHER_FLOW_ID   VARCHAR2(32),"
				+"OPINION_FATHER_FLOW_NAME VARCHAR2(100),"
				+"OPINION_NAME VARCHAR2(100),"
				+"OPINION_CONTENT VARCHAR2(4000),"
				+"OPINION_TYPE VARCHAR2(20),"
				+"OPINION_TRANSACTOR_ID VARCHAR2(32),"
				+"OPINION_TRANSACTOR_NAME VARCHAR2(100),"
				+"OPINION_TRAN_DEPT_ID VARCHAR2(50),"
				+"OPINION_TRAN_DEPT_NAME VARCHAR2(100),"
				+"OPINION_PROXY_ID VARCHAR2(32),"
				+"OPINION_PROXY_NAME VARCHAR2(100),"
				+"OPINION_PROXY_DEPT_ID VARCHAR2(50),"
				+"OPINION_PROXY_DEPT_NAME VARCHAR2(100),"
				+"OPINION_PROXY_TIME VARCHAR2(50),"
				+"OPINION_TRANSACT_TIME VARCHAR2(50),"
				+"OPINION_STATE VARCHAR2(1))";
	}
	
	
	/**
	 * 创建待办表
	 */
	private static String getUcapFWTodo(){
		return "create table UCAP_FW_TODO("
				+"TODO_UNID                VARCHAR2(32) not null,"
				+"TODO_DOC_CREATE_USER     VARCHAR2(100),"
				+"TODO_DOC_CREATOR_DEPT_ID VARCHAR2(50),"
				+"TODO_DOC_SEND_TIME       VARCHAR2(50),"
				+"TODO_DOC_SEND_USER_ID    VARCHAR2(32),"
				+"TODO_DOC_SEND_USER       VARCHAR2(50),"
				+"TODO_DOC_SENDER_DEPT_ID  VARCHAR2(50),"
				+"TODO_NODE_WARN_TIME      VARCHAR2(50),"
				+"TODO_NODE_OVER_TIME      VARCHAR2(50),"
				+"TODO_TRANSACTOR_ID       VARCHAR2(4000),"
				+"TODO_TRANSACTOR_NAME     VARCHAR2(4000),"
				+"TODO_TRAN_DEPT_ID        VARCHAR2(4000),"
				+"TODO_TRAN_DEPT_NAME      VARCHAR2(4000),"
				+"TODO_PROXY_ID            VARCHAR2(4000),"
				+"TODO_PROXY_NAME          VARCHAR2(4000),"
				+"TODO_DOC_ID              VARCHAR2(32),"
				+"TODO_FLOW_ID             VARCHAR2(32),"
				+"TODO_FLOW_NAME           VARCHAR2(100),"
				+"TODO_NODE_ID             VARCHAR2(32),"
				+"TODO_FLOW_INSTANCE_ID    VARCHAR2(32),"
				+"TODO_DOC_TITLE           VARCHAR2(500),"
				+"TODO_DOC_CREATE_TIME     VARCHAR2(50),"
				+"TODO_DOC_CREATE_USER_ID  VARCHAR2(32))";
	}
	
	/**
	 * 转发表
	 */
	private static String getUcapFWTransfer(){
		// TRANSFER_UNID is the one not-null column, and the transferor and transactor columns take
		// up to 4000 characters each.
		return "create table UCAP_FW_TRANSFER("
				+"TRANSFER_INSTANCE_UNID VARCHAR2(32),"
				+"TRANSFER_TRANSFEROR    VARCHAR2(4000), "
				+"TRANSFER_TRANSACTOR    VARCHAR2(4000),"
				+"TRANSFER_UNID          VARCHAR2(32) not null, "
				+"TRANSFER_ISTRANSFER    VARCHAR2(2))";
	}
	
	/**
	 * 流转日志表
	 */
	private static String getUcapFwLog(){
		// LOG_UNID is the one not-null column; LOG_SEQUENCE_NUMBER and LOG_SEQUENCE_NUMBER_SORT
		// are both character columns, so any ordering on them is textual rather than numeric.
		return "create table UCAP_FW_LOG("
				+"LOG_UNID  VARCHAR2(32) not null,"
				+"LOG_FLOW_INSTANCE_ID     VARCHAR2(32),"
				+"LOG_DOC_ID               VARCHAR2(32),"
				+"LOG_SEQUENCE_NUMBER      VARCHAR2(40),"
				+"LOG_FLOW_ID              VARCHAR2(32),"
				+"LOG_FLOW_NAME            VARCHAR2(100),"
				+"LOG_FATHER_FLOW_ID       VARCHAR2(32),"
				+"LOG_FATHER_FLOW_NAME     VARCHAR2(100),"
				+"LOG_STEP_ID              VARCHAR2(32),"
				+"LOG_STEP_NAME            VARCHAR2(100),"
				+"LOG_BEGIN_TIME           VARCHAR2(50),"
				+"LOG_END_TIME             VARCHAR2(50),"
				+"LOG_TRANSACTOR_NAME      VARCHAR2(100),"
				+"LOG_TRANSACTOR_ID        VARCHAR2(32),"
				+"LOG_TRAN_DEPT_NAME       VARCHAR2(100),"
				+"LOG_TRAN_DEPT_ID         VARCHAR2(50),"
				+"LOG_OPERATION_ID         VARCHAR2(32),"
				+"LOG_OPERATION_NAME       VARCHAR2(50),"
				+"LOG_NEXT_STEP_ID         VARCHAR2(32),"
				+"LOG_NEXT_NOT_TRANSACTOR_ID   VARCHAR2(4000),"
				+"LOG_NEXT_NOT_TRANSACTOR_NAME VARCHAR2(4000),"
				+"LOG_NEXT_STEP_NAME       VARCHAR2(100),"
				+"LOG_NEXT_TRANSACTOR_ID   VARCHAR2(4000),"
				+"LOG_NEXT_TRANSACTOR_NAME VARCHAR2(4000),"
				+"LOG_AUDIT_TYPE           VARCHAR2(50),"
				+"LOG_AUDIT_TYPE_NAME      VARCHAR2(50),"
				+"LOG_NEXT_AUDIT_TYPE      VARCHAR2(50),"
				+"LOG_NEXT_AUDIT_TYPE_NAME VARCHAR2(50),"
				+"LOG_SEQUENCE_NUMBER_SORT VARCHAR2(50))";
	}
	
	/**
	 *附件表
	 */
	private static String getUcapAttr(){
		// ATTR_UNID is the one not-null column, and ATTR_CONTENTS is a BLOB, while ATTR_SIZE and
		// ATTR_CREATED are stored as text.
		return "create table UCAP_ATTR("
				+"ATTR_UNID               VARCHAR2(32) not null,"
				+"ATTR_PUNID              VARCHAR2(32),"
				+"ATTR_TYPE               VARCHAR2(100),"
				+"ATTR_FILE_NAME          VARCHAR2(1000),"
				+"ATTR_CREATED            VARCHAR2(100),"
				+"ATTR_CAPTION            VARCHAR2(200),"
				+"ATTR_SIZE               VARCHAR2(200),"
				+"ATTR_BELONG_TO_APP      VARCHAR2(32),"
				+"ATTR_ISDOCSAVE          VARCHAR2(10),"
				+"ATTR_CONTENTS           BLOB,"
				+"ATTR_BELONG_TO_NODE     VARCHAR2(255),"
				+"ATTR_CREATOR            VARCHAR2(255),"
				+"ATTR_BELONG_TO_NODENAME VARCHAR2(255))";
	}
	
	/**
	 * 流程配置表
	 * @return
	 */
	private static String getUcapConfigFlow(){
		// FLOW_UNID is the one not-null column, and FLOW_CONTENT is a BLOB.
		return "create table UCAP_CONFIG_FLOW("
					+"FLOW_UNID             VARCHAR2(32) not null,"
					+"FLOW_NAME             VARCHAR2(4000),"
					+"FLOW_USE_SCOPES       VARCHAR2(4000),"
					+"FLOW_ISSUBFLOW        VARCHAR2(1),"
					+"FLOW_SORT             VARCHAR2(4000),"
					+"FLOW_FORMID           VARCHAR2(255),"
					+"FLOW_BELONG_DEPT      VARCHAR2(4000),"
					+"FLOW_BELONG_TO_APP    VARCHAR2(4000),"
					+"FLOW_CONTENT          BLOB,"
					+"FLOW_BELONG_TO_MODULE VARCHAR2(4000))";
	}
	
	
	/**
	 * 流程实例化表
	 * @return
	 */
	private static String getUcapFwFlowInstance(){
		// INSTANCE_UNID is the one not-null column; the limit and warn day, hour and minute parts
		// are separate VARCHAR2 columns, and INSTANCE_DOC_CS_ID, NUMBER(10,2), is the only numeric
		// column.
		return 
		"create table UCAP_FW_FLOW_INSTANCE("
		   +"INSTANCE_UNID                  VARCHAR2(32) not null,"
		   +"INSTANCE_DOC_UNID              VARCHAR2(32),"
		   +"INSTANCE_CURRENT_NODE_UNID     VARCHAR2(32),"
		   +"INSTANCE_CUR_NODE_AUDIT_TYPE   VARCHAR2(1),"
		   +"INSTANCE_FATHER_FLOW_ID        VARCHAR2(32),"
		   +"INSTANCE_ALL_TRAN_NODE_UNID_0  VARCHAR2(4000),"
		   +"INSTANCE_ALLTRANNODE_SENDER_0  VARCHAR2(4000),"
		   +"INSTANCE_MOREORDER_NOT_TRAN_0  VARCHAR2(4000),"
		   +"INSTANCE_HAS_BEEN_TRANSACTOR_0 VARCHAR2(4000),"
		   +"INSTANCE_HASBEEN_TRAN_PROXY_0  VARCHAR2(4000),"
		   +"INSTANCE_NODE_TRANSACTOR_0     VARCHAR2(4000),"
		   +"INSTANCE_NODE_PROXY_0          VARCHAR2(4000),"
		   +"INSTANCE_PREVIOUS_AUDIT_TYPE   VARCHAR2(1),"
		   +"INSTANCE_PREVIOUS_NODE_UNID    VARCHAR2(32),"
		   +"INSTANCE_PREVIOUS_TRANSACTOR   VARCHAR2(50),"
		   +"INSTANCE_PREVIOUS_PROXY        VARCHAR2(4000),"
		   +"INSTANCE_SUBFLOW_SENDER_0      VARCHAR2(4000),"
		   +"INSTANCE_SUB_INSTANCE_UNID_0   VARCHAR2(4000),"
		   +"INSTANCE_TRANS_TRANSACTOR_0    VARCHAR2(4000),"
		   +"INSTANCE_TRANSACTOR_0          VARCHAR2(4000),"
		   +"INSTANCE_NOTNODE_TRANSACTOR_0  VARCHAR2(4000),"
		   +"INSTANCE_NOT_NODE_PROXY_0      VARCHAR2(4000),"
		   +"INSTANCE_NOT_BEEN_TRANSACTOR   VARCHAR2(4000),"
		   +"INSTANCE_NOT_BEEN_TRAN_PROXY   VARCHAR2(4000),"
		   +"INSTANCE_FLOW_COFIGURE_UNID    VARCHAR2(32),"
		   +"INSTANCE_DOC_CREATE_TIME       VARCHAR2(50),"
		   +"INSTANCE_DOC_CREATOR_ID        VARCHAR2(32),"
		   +"INSTANCE_DOC_CREATOR           VARCHAR2(100),"
		   +"INSTANCE_DOC_CREATOR_DEPT      VARCHAR2(100),"
		   +"INSTANCE_DOC_CREATOR_DEPT_ID   VARCHAR2(50),"
		   +"INSTANCE_NODE_TRANSACT_TIME    VARCHAR2(50),"
		   +"INSTANCE_NOT_TRAN_SEND_TIME    VARCHAR2(50),"
		   +"INSTANCE_DOC_ALL_NODE_TRAN_0   VARCHAR2(4000),"
		   +"INSTANCE_DOC_ALLNOTNODE_TRAN_0 VARCHAR2(4000),"
		   +"INSTANCE_FLOW_LIMIT_DAY        VARCHAR2(10),"
		   +"INSTANCE_FLOW_LIMIT_HOUR       VARCHAR2(2),"
		   +"INSTANCE_FLOW_LIMIT_MINUTE     VARCHAR2(2),"
		   +"INSTANCE_FLOW_WARN_DAY         VARCHAR2(10),"
		   +"INSTANCE_FLOW_WARN_HOUR        VARCHAR2(2),"
		   +"INSTANCE_FLOW_WARN_MINUTE      VARCHAR2(2),"
		   +"INSTANCE_NODE_LIMIT_DAY        VARCHAR2(10),"
		   +"INSTANCE_NODE_LIMIT_HOUR       VARCHAR2(2),"
		   +"INSTANCE_NODE_LIMIT_MINUTE     VARCHAR2(2),"
		   +"INSTANCE_NODE_WARN_DAY         VARCHAR2(10),"
		   +"INSTANCE_NODE_WARN_HOUR        VARCHAR2(2),"
		   +"INSTANCE_NODE_WARN_MINUTE      VARCHAR2(2),"
		   +"INSTANCE_VIEWER_0              VARCHAR2(4000),"
		   +"INSTANCE_TEMP_NODE_TRAN_ID     VARCHAR2(4000),"
		   +"INSTANCE_TEMP_NODE_ID          VARCHAR2(32),"
		   +"INSTANCE_TEMP_NODE_AUDIT_TYPE  VARCHAR2(1),"
		   +"INSTANCE_SHUNT                 VARCHAR2(2),"
		   +"INSTANCE_POLYMERIZATION_TYPE   VARCHAR2(2),"
		   +"INSTANCE_MUL_BRANCH_EXITID_0   VARCHAR2(4000),"
		   +"INSTANCE_ALLTRANNODE_PROXY_0   VARCHAR2(4000),"
		   +"INSTANCE_TRANNOTNODE_PROXY_0   VARCHAR2(4000),"
		   +"INSTANCE_DOC_ALL_TRANSACTOR_0  VARCHAR2(4000),"
		   +"INSTANCE_BEGIN_NODE_UNID       VARCHAR2(32),"
		   +"INSTANCE_FLOW_SEQUENCE_NUMBER  VARCHAR2(30),"
		   +"INSTANCE_NODE_TRANSACT_SEND_ID VARCHAR2(50),"
		   +"INSTANCE_STATE                 VARCHAR2(2),"
		   +"INSTANCE_SUBFLOW_SYNC_SIGN     VARCHAR2(4000),"
		   +"INSTANCE_SUBFLOW_NODEID_0      VARCHAR2(4000),"
		   +"INSTANCE_SUBFLOW_SEND_USERID   VARCHAR2(32),"
		   +"INSTANCE_DOC_CS_ID             NUMBER(10,2))";
	}
	
	
	/**
	 * Public and static, so callers can get the statements without an instance; a new list is
	 * built on each call, so changing the returned list does not affect later calls.
	 */
	public static List<String> getSqlList(){
		List<String> sqlList = new ArrayList<String>();
		//表单关系表
		sqlList.add(getUcapFWFromRelattion());
		//意见表
		sqlList.add(getUcapFWOpinion());
		//待办表
		sqlList.add(getUcapFWTodo());
		//转发表
		sqlList.add(getUcapFWTransfer());
		//流转日志表
		sqlList.add(getUcapFwLog());
		//附件表
		sqlList.add(getUcapAttr());
		//流程配置表
		sqlList.add(getUcapConfigFlow());
		//流程实例化表
		sqlList.add(getUcapFwFlowInstance());
		// The list always holds eight statements, one for each table.
		return sqlList;
	}
}
