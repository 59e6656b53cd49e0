/*
 * Builds SQL text for table ucap_fw_opinion by string concatenation and maps query results back
 * into Opinion beans. Every value placed inside quotes first passes through escape, which doubles
 * single quotes. The list methods run their query through IUcapWorkflowDBUtil.executeQuery and
 * pass the String[][] result, whose row 0 holds column names, to translate. The getSelectSql,
 * getDeleteSql, getOperateSql and getStatusSetSql methods only return the statement text for the
 * caller to run. The static builders take the instance and current node from a FlowStateBean.
 */
package com.pelnetro.ucap.workflow.tbl.opinion;

import com.pelnetro.ucap.workflow.bean.FlowStateBean;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：意见治理对象封装类
 */
public class OpinionWrapper {

    /**
     * 将字符串中的单引号转义，用于拼接到sql的字符串常量中
     * @param value
     * @return
     */
    private static String escape(String value) {
        // Doubles each single quote so the value stays inside its SQL literal: O'Brien becomes
        // O''Brien. A null input returns null, which string concatenation then writes as the text
        // null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据unid 生成查询sql
     * @param unid
     * @return
     */
    public String getSelectSql(String unid){
        // With unid a'b the result ends in opinion_unid = 'a''b'.
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM  ucap_fw_opinion WHERE opinion_unid = '");
        sql.append(escape(unid));
        sql.append("'");
        return sql.toString();
    }
    
    /**
     * 获取指定文档表单单Id的全部意见集合
     * @param docUnid String 表单Id
     * @param db 数据库交互工具
     */
    public List getOpinionListByDocId(String docUnid, IUcapWorkflowDBUtil  db) {
    	// Returns null, not an empty list, when db is missing or the id is blank. Once a query
    	// runs, translate returns an empty list for no rows, so callers must handle both.
    	List list = null;
    	if (db == null) {
            return list;
        }
        // The trim makes an id made only of spaces count as blank, so no query is run for it.
        if (docUnid == null || docUnid.trim().equals("")) {
            return list;
        }
        String sql = "SELECT * FROM  ucap_fw_opinion WHERE OPINION_DOC_ID ='" + escape(docUnid) + "'";
        // translate depends on this result having column names in row 0 and one record per later
        // row.
        String[][] rs = db.executeQuery(sql);
        list = translate(rs);
        return list;
    }
     /**
     * 依据实例ID，获取相关的意见集合 
     * @param instanceId 流程实例
     * @param db 数据库操作工具
     * @return list 意见集合
     */
    public List getOpinionListByInstanceId(String instanceId, IUcapWorkflowDBUtil  db){
    	// Uses the same null-versus-empty contract as getOpinionListByDocId, keyed on the flow
    	// instance instead of the document.
    	List list = null;
    	if (db == null) {
            return list;
        }
        if (instanceId == null || instanceId.trim().equals("")) {
            return list;
        }
        String sql = "SELECT * FROM  ucap_fw_opinion WHERE OPINION_FLOW_INSTANCE_ID ='" + escape(instanceId) + "'";
        String[][] rs = db.executeQuery(sql);
        list = translate(rs);
        return list;
    }

    /**
    * 依据实例ID、节点Id，获取相关的意见集合
    * @param instanceId 流程实例
    * @param nodeId节点Id
    * @param db 数据库操作工具
    * @return list 意见集合
    */
    public List getOpinionListByInstanceId(String instanceId, String nodeId, IUcapWorkflowDBUtil  db){
       List list = null;
       if (db == null) {
           return list;
       }
       // Only instanceId is checked for blankness; nodeId goes straight into the node condition.
       if (instanceId == null || instanceId.trim().equals("")) {
           return list;
       }
       String sql = "SELECT * FROM  ucap_fw_opinion WHERE OPINION_FLOW_INSTANCE_ID ='" + escape(instanceId) + "'";
       // Narrows the instance match to opinions recorded at one node.
       sql += " AND OPINION_NODE_ID ='" + escape(nodeId) + "'";
       String[][] rs = db.executeQuery(sql);
       list = translate(rs);
       return list;
    }

    /**
     * 依据实例ID、节点Id，获取相关的意见集合
     * @param instanceId 流程实例
     * @param nodeId节点Id
     * @param db 数据库操作工具
     * @return list 意见集合
     */
     public List getOpinionListByInstanceId(String instanceId, String nodeId, IUcapWorkflowDBUtil  db,String transactTime){
        List list = null;
        if (db == null) {
            return list;
        }
        if (instanceId == null || instanceId.trim().equals("")) {
            return list;
        }
        String sql = "SELECT * FROM  ucap_fw_opinion WHERE OPINION_FLOW_INSTANCE_ID ='" + escape(instanceId) + "'";
        sql += " AND OPINION_NODE_ID ='" + escape(nodeId) + "' ";
        // Keeps only opinions whose transact time is strictly greater than the given value, so a
        // row stamped exactly at transactTime is left out.
        sql += " AND OPINION_TRANSACT_TIME>'"+escape(transactTime)+"'";
        String[][] rs = db.executeQuery(sql);
        list = translate(rs);
        return list;
     }
    
    /**
     * 依据文档ID、节点Id、用户Id，获取相关的意见集合 
     * @param docId 文档Id
     * @param nodeId 节点Id
     * @param userId 用户Id
     * @return 获取相关意见记录sql
     */
    public String getSelectSql(String docId, String nodeId, String userId){
    	// Matches a user who handled the opinion either directly or as proxy.
    	StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM  ucap_fw_opinion WHERE opinion_doc_id = '");
        sql.append(escape(docId));
        sql.append("' AND ");
        sql.append(" opinion_node_id = '");
        sql.append(escape(nodeId));
        sql.append("' AND ");
        // The parentheses are needed because AND binds tighter than OR. Without them, any row
        // whose proxy id equals userId would match regardless of document and node.
        sql.append(" (opinion_transactor_id = '");
        sql.append(escape(userId));
        sql.append("'");
        sql.append(" OR opinion_proxy_id = '");
        sql.append(escape(userId));
        sql.append("'");
        sql.append(")");
        return sql.toString();
    }
    
    /**
     * 依据文档ID、节点Id、用户Id、意见类型，获取相关的意见集合 
     * @param docId 文档Id
     * @param nodeId 节点Id
     * @param userId 用户Id
     * @param opinionType  意见类型
     * @return 获取相关意见记录sql
     */
    public String getSelectSql(String docId, String nodeId, String userId, String opinionType){
    	StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM  ucap_fw_opinion WHERE opinion_doc_id = '");
        sql.append(escape(docId));
        sql.append("' AND ");
        sql.append(" opinion_node_id = '");
        sql.append(escape(nodeId));
        sql.append("' AND ");
        sql.append(" (opinion_transactor_id = '");
        sql.append(escape(userId));
        sql.append("'");
        sql.append(" OR opinion_proxy_id = '");
        sql.append(escape(userId));
        sql.append("'");
        sql.append(")");
        // The type condition is added after the closing parenthesis, so it applies to both the
        // transactor and the proxy match.
        sql.append(" AND OPINION_TYPE='");
        sql.append(escape(opinionType));
        sql.append("'");
        return sql.toString();
    }

    /**
     * 根据unid生成删除sql
     * @param unid
     * @return
     */
    public String getDeleteSql(String unid){
        StringBuffer sql = new StringBuffer();
        // Deletes at most the rows whose opinion_unid equals the given value; an unmatched id
        // deletes nothing.
        sql.append("DELETE  FROM  ucap_fw_opinion WHERE opinion_unid = '");
        sql.append(escape(unid));
        sql.append("'");
        return sql.toString();
    }

    /**
     * 根据Opinion对象生成添加和修改sql
     * @param opn
     * @return
     */
    public String getOperateSql(Opinion opn){
        // Name and content are escaped once here and reused by both the INSERT and the UPDATE
        // branch.
        String sql = "";
        String opinionName = escape(opn.getOpinionName());
        String opinionContent = escape(opn.getOpinionContent());
        // The isNew flag alone picks the statement type; the database is not checked for an
        // existing row.
        if(opn.isNew()){
            // Lists 23 columns, and the values string below must keep exactly this order. Values
            // are matched by position: the second value, getAgentBelongId, lands in
            // opinion_proxy_dept_id.
            String field = " (opinion_unid,opinion_proxy_dept_id,opinion_proxy_dept_name,opinion_proxy_time,opinion_transact_time" +
                    ",opinion_state,opinion_flow_instance_id" +
                    ",opinion_doc_id,opinion_flow_id,opinion_flow_name" +
                    ",opinion_node_id,opinion_node_name,opinion_father_flow_id" +
                    ",opinion_father_flow_name,opinion_name,opinion_content" +
                    ",opinion_type,opinion_transactor_id,opinion_transactor_name" +
                    ",opinion_tran_dept_id,opinion_tran_dept_name,opinion_proxy_id" +
                    ",opinion_proxy_name)";

            String values = "('"+escape(opn.getUnid())+"'"+","+"'"+escape(opn.getAgentBelongId())+"'"+","+"'"+escape(opn.getAgentBelongName())+"'"+","+"'"+escape(opn.getAgentTime())+"'"+","+"'"+escape(opn.getTransactTime())+"'"+","+
            "'"+escape(opn.getState())+"'"+","+"'"+escape(opn.getInstanceId())+"'"+","+
            "'"+escape(opn.getDocId())+"'"+","+"'"+escape(opn.getFlowId())+"'"+","+"'"+escape(opn.getFlowName())+"'"+","+
            "'"+escape(opn.getNodeId())+"'"+","+"'"+escape(opn.getNodeName())+"'"+","+"'"+escape(opn.getPflowId())+"'"+","+
            "'"+escape(opn.getPflowName())+"'"+","+"'"+opinionName+"'"+","+"'"+opinionContent+"'"+","+
            "'"+escape(opn.getOpinionType())+"'"+","+"'"+escape(opn.getTransactorId())+"'"+","+"'"+escape(opn.getTransactorName())+"'"+","+
            "'"+escape(opn.getTransactorBelongId())+"'"+","+"'"+escape(opn.getTransactorBelongName()) +"'"+","+"'"+escape(opn.getAgentId())+"'"+","+
            "'"+escape(opn.getAgentName())+"'"+
            ")";

            // Every column, including opinion_unid, is inserted as a quoted string, so the unid
            // must be assigned before this call.
            sql = "INSERT INTO ucap_fw_opinion " + field + " VALUES " + values;
        }else{
            // Rewrites every column except opinion_unid, which serves as the key. Fields left null
            // on the bean are therefore written as the text null rather than left unchanged.
            sql = "UPDATE ucap_fw_opinion SET opinion_proxy_dept_id ="+"'"+escape(opn.getAgentBelongId())+"'"+","+
            "opinion_proxy_dept_name ="+"'"+escape(opn.getAgentBelongName())+"'"+","+"opinion_proxy_time ="+"'"+escape(opn.getAgentTime())+"'"+","+
            "opinion_transact_time ="+"'"+escape(opn.getTransactTime())+"'"+","+"opinion_state ="+"'"+escape(opn.getState())+"'"+","+
            "opinion_flow_instance_id ="+"'"+escape(opn.getInstanceId())+"'"+","+"opinion_doc_id ="+"'"+escape(opn.getDocId())+"'"+","+"opinion_flow_id ="+
            "'"+escape(opn.getFlowId())+"'"+","+"opinion_flow_name ="+"'"+escape(opn.getFlowName())+"'"+","+"opinion_node_id ="+"'"+escape(opn.getNodeId())+"'"+","+
            "opinion_node_name ="+"'"+escape(opn.getNodeName())+"'"+","+"opinion_father_flow_id ="+"'"+escape(opn.getPflowId())+"'"+","+
            "opinion_father_flow_name ="+"'"+escape(opn.getPflowName())+"'"+","+"opinion_name ="+"'"+opinionName+"'"+","+
            "opinion_content ="+"'"+opinionContent+"'"+","+"opinion_type ="+"'"+escape(opn.getOpinionType())+"'"+","+
            "opinion_transactor_id ="+"'"+escape(opn.getTransactorId())+"'"+","+"opinion_transactor_name ="+"'"+escape(opn.getTransactorName())+"'"+","+
            "opinion_tran_dept_id ="+"'"+escape(opn.getTransactorBelongId())+"'"+","+"opinion_tran_dept_name ="+"'"+escape(opn.getTransactorBelongName())+"'"+
            ","+"opinion_proxy_id ="+"'"+escape(opn.getAgentId())+"'"+","+"opinion_proxy_name ="+"'"+escape(opn.getAgentName())+"'"+"  WHERE opinion_unid = '"+escape(opn.getUnid())+"'";
        }
        return sql;
    }
    
    /**
     * 转化成Opinion对象数组
     * @param rs
     * @return
     */
    public List translate(String[][] rs){
        // Example: {{"OPINION_UNID","OPINION_STATE"},{"u1","0"}} yields one Opinion with unid u1
        // and state 0. A result holding only the header row, or null, yields an empty list.
        List opinionList = new ArrayList();
        if(rs == null || rs.length <= 1){
            return opinionList;
        }
        for(int i = 1; i < rs.length; i++){
            Opinion opinion = new Opinion();
            // Each data row is indexed against rs[0], so rows must not be wider than the header.
            for(int j = 0 ;j < rs[i].length; j++){
                // Column names are matched without regard to case. Columns with no match are
                // ignored, and any field whose column is absent stays null.
                if(rs[0][j].equalsIgnoreCase("opinion_unid")){
                    opinion.setUnid(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_proxy_dept_id")){
                    opinion.setAgentBelongId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_proxy_dept_name")){
                    opinion.setAgentBelongName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_proxy_time")){
                    opinion.setAgentTime(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_transact_time")){
                    opinion.setTransactTime(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_flow_instance_id")){
                    opinion.setInstanceId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_doc_id")){
                    opinion.setDocId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_flow_id")){
                    opinion.setFlowId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_flow_name")){
                    opinion.setFlowName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_node_id")){
                    opinion.setNodeId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_node_name")){
                    opinion.setNodeName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_father_flow_id")){
                    opinion.setPflowId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_father_flow_name")){
                    opinion.setPflowName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_name")){
                    opinion.setOpinionName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_content")){
                    opinion.setOpinionContent(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_type")){
                    opinion.setOpinionType(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_transactor_id")){
                    opinion.setTransactorId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_transactor_name")){
                    opinion.setTransactorName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_tran_dept_id")){
                    opinion.setTransactorBelongId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_tran_dept_name")){
                    opinion.setTransactorBelongName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_proxy_id")){
                    opinion.setAgentId(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_proxy_name")){
                    opinion.setAgentName(rs[i][j]);
                }
                if(rs[0][j].equalsIgnoreCase("opinion_state")){
                    opinion.setState(rs[i][j]);
                }
            }
            // Loaded records exist in the table, so they are marked not new and a later
            // getOperateSql on them produces an UPDATE.
            opinion.setNew(false);
            opinionList.add(opinion);
        }
        return opinionList;
    }
  /**
   * 函数功能说明   获得设置意见状态sql
   */
public static String getStatusSetSql(int status,FlowStateBean fsb){
    // Any status outside 0 to 1 is forced to 1: both 5 and -1 become 1.
    if(status<0||status>1) {
      status = 1;
    }
    // Sets the same state on every opinion of the flow instance at its current node, not on a
    // single record.
    String updateSql = "update ucap_fw_opinion set opinion_state='"+status+"'";
    updateSql+=" where OPINION_FLOW_INSTANCE_ID='"+escape(fsb.getInstanceUnid())+"'";
    updateSql+=" and OPINION_NODE_ID='"+escape(fsb.getCurNodeUnid())+"'";
    return updateSql;
  }
  
  /**
   * Selects only OPINION_UNID, OPINION_CONTENT and OPINION_STATE, so translating its result fills
   * just those three fields. state must not be null, since equals is called on it.
   */
  public static String getSelectSql(FlowStateBean flowStateBean,String UserId,String opinionType,String state){
      
      String sql="SELECT OPINION_UNID,OPINION_CONTENT,OPINION_STATE FROM UCAP_FW_OPINION";
      // Each literal's closing quote is opened at the end of one line and closed at the start of
      // the next, so edits must keep both halves.
      sql+=" WHERE OPINION_FLOW_INSTANCE_ID='"+escape(flowStateBean.getInstanceUnid());
      sql+="' AND OPINION_TYPE='"+escape(opinionType);
      sql+="' AND OPINION_NODE_ID='"+escape(flowStateBean.getCurNodeUnid())+"'";
      // A replacer is matched on the proxy column and anyone else on the transactor column; one
      // column is chosen, never both.
      if(flowStateBean.isReplacer())
      {
          sql+=" AND OPINION_PROXY_ID='";
      }
      else
      {
          sql+=" AND OPINION_TRANSACTOR_ID='";
      }
      sql+=escape(UserId)+"'";
      // Only the exact value "0" selects state 0; any other string, such as "2", selects state 1.
      if(state.equals("0"))
      {
          sql+=" AND OPINION_STATE='0'";
      }
      else
      {
          sql+=" AND OPINION_STATE='1'";
      }
      
      return sql;
  } 
     /**
      * Fills a sample Opinion marked as new, whose content includes a single quote of the kind
      * escape doubles.
      */
     public static void main(String[] args) {
        new OpinionWrapper();
        Opinion opn = new Opinion();
        opn.setUnid("1dd");
        opn.setInstanceId("2");
        opn.setDocId("3");
        opn.setFlowId("4");
        opn.setFlowName("5");
        opn.setNodeId("6");
        opn.setNodeName("7asd");
        opn.setPflowId("8");
        opn.setPflowName("9");
        opn.setOpinionName("10");
        opn.setOpinionContent("', .% &$#@##$$");
        opn.setOpinionType("12");
        opn.setTransactorId("13");
        opn.setTransactorName("14");
        opn.setTransactorBelongId("15");
        opn.setTransactorBelongName("16");
        opn.setAgentId("17");
        opn.setAgentName("18aa");
        opn.setAgentBelongId("19");
        opn.setAgentBelongName("20");
        opn.setAgentTime("21");
        opn.setTransactTime("22");
        opn.setState("0");
        opn.setNew(true);
    }



}
