/*
 * Reads dictionary records from the ucap_dictionary table, a dictionary resource cache or an
 * external source, and turns them into Dictionary lists and UiTreeNode trees. Queries return a
 * string matrix whose row 0 holds column names; setBean maps rows 1 onward to Dictionary objects
 * by column name, and rightsFilter keeps what AuthorizationImpl.authorize returns for the session
 * and sorts it. A child points at its parent through its funid, which equals the parent's punid,
 * and both assembleTree and the top-level child counts depend on that link. Each query method
 * wraps its JDBC work in initJdbcTemplate and a finally that calls recycleJdbcTemplate, and
 * getTopTree runs statisticsSubNodes inside that same wrapper.
 */
package com.pelnetro.ucap.platform.authorized.dict;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.IAuthorizedRes;
import com.pelnetro.ucap.frame.util.DictComparator;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalDictionary;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.tree.UiTreeNode;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.web.form.UiItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The jt template used by every query comes from the superclass, which also supplies
 * initJdbcTemplate and recycleJdbcTemplate.
 */
public class DictionaryManager extends ABaseManager implements IAuthorizedManager {

	private static final Log log = LogFactory.getLog(DictionaryManager.class);

	/**
	 * 资源管理结点数据获取基础属性
	 */
	private final String[] fields = new String[]{"dictionary_unid", "dictionary_name", "dictionary_value", "dictionary_funid",
			"dictionary_punid", "dictionary_belong_to_app", "dictionary_belong_to_depts", "dictionary_belong_to_users",
			"dictionary_editors", "dictionary_name_spell", "dictionary_sort", "dictionary_all_funid"};

	/**
	 * 基于jdbc模板构造资源对象管理器
	 * 
	 * @param jt
	 */
	public DictionaryManager(JdbcTemplate jt) {
		// Stores the given template in the inherited field that the query methods use.
		this.jt = jt;
	}

	/**
	 * 默认构造函数
	 */
	public DictionaryManager() {
	}

	/**
	 * 不作权限校验，只通过punid获得字典资源列表
	 * 
	 * @param punid
	 * @return
	 */
	public Object doFindByPunid(String punid) throws ManageException {
		/*
		 * 首先，获得查询语句
		 */
		String sql = new StringBuilder("SELECT * FROM ")
				.append("ucap_dictionary").append(" WHERE ")
				.append("dictionary_punid").append("='").append(StringEscapeUtils.escapeSql(punid))
				.append("'").toString();
		String rs[][] = null;
		/*
		 * 获得字典对象
		 */
		try {
			// recycleJdbcTemplate sits in finally, so the template is released whether the query
			// succeeds or throws.
			super.initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = new StringBuilder(
					"查询失败，查询语句Sql:").append(sql).toString();
			// The failing statement is logged in full and the SQLException is rethrown wrapped in
			// a ManageException, so callers handle a single exception type.
			log
					.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			super.recycleJdbcTemplate();
		}
		// Gives a List<Dictionary> typed as Object, or null when the result holds no data rows
		// past the header.
		return setBean(rs);
	}

	/**
	 * 无权限校验，直接获取结果集对应的对象
	 * 
	 * @param unid
	 * @return
	 * @throws ManageException
	 */
	public Dictionary doFindByUnid(String unid) throws ManageException {
		Dictionary dictionary = null;
		// A null or empty unid is rejected before any query is run.
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("字典对象标识为空，无法获取字典对象！");
		}
		String rs[][] = searchResource(unid);

		List<Dictionary> dictionarys = setBean(rs);
		// Only the first mapped row is returned; null means no row matched the unid.
		if (dictionarys != null && !dictionarys.isEmpty()) {
			dictionary = dictionarys.get(0);
		}
		return dictionary;
	}

	/**
	 * 根据上级的punid 和session 来取得本级的列表
	 * 
	 * @param funid 上级dict单位的punid
	 * @param session session，为null时不作权限过滤
	 * @return
	 * @throws ManageException
	 */
	public List<Dictionary> doFindByFUnidAndSession(String funid, Session session)
			throws ManageException {
		List<Dictionary> dictionarys = null;
		if (StringUtils.isEmpty(funid)) {
			throw new ManageException("字典对象标识为空，无法获取字典对象！");
		}
		// The LIKE '%funid%' match returns every row whose dictionary_all_funid contains the value
		// as a substring, so deeper descendants come back too, not only direct children.
		String rs[][] = searchAllSubNodes(funid);
		dictionarys = setBean(rs);
		// A null session skips rights filtering; a non-null one may turn the list into null when
		// nothing is authorized.
		if (session != null) {
			dictionarys =  rightsFilter(session, dictionarys);
		}		
		return dictionarys;
	}

	/**
	 * 根据字典资源标识、Session 对象获得当前及下级字典资源对象列表
	 * @param flag 标识展现方式的标志
	 * @param unid 当前字典资源标识
	 * @param session Session 对象
	 * @return
	 * @throws ManageException
	 */
	public List<Dictionary> doFindByUnidAndSession(String flag, String unid, Session session)
			throws ManageException {
		List<Dictionary> dictionarys = new ArrayList<Dictionary>();

		if (StringUtils.isEmpty(unid)) {
			System.out
					.println("错误提示：也许字段配置为字典类型，但是却没有实际配置的字典来源UNID!");

			throw new ManageException("原字典节点标识为空，无法获取字典对象！");
		}

		// searchCurAndSubNodes yields null when the global dictionary resource or the node's punid
		// is missing, and setBean passes that on as null.
		String[][] rs = searchCurAndSubNodes(flag, unid, session);
		dictionarys = setBean(rs);
		if (dictionarys == null) {
			return null;
		}
		// Unlike doFindByFUnidAndSession, the session is always used for filtering here, so it
		// must not be null.
		dictionarys =  rightsFilter(session, dictionarys);
		return dictionarys;
	}

	/**
	 * 获取第一层字典对象树
	 * @param flag 非空时按编辑权限过滤
	 * @param session Session 对象
	 * @param curAppUnid 所属应用标识，为空时取当前应用
	 * @return 字典对象树
	 * @throws ManageException
	 */
	public UiTreeNode getTopTree(String flag, Session session,String curAppUnid) throws ManageException {
		String editSql ="";
		String  sql ="";
		// The editor restriction applies only when flag is non-empty and the user's status is not
		// 1; rows then need an empty or NULL editors column, or one matching the LIKE clause from
		// AuthorizationImpl.getWhereSql.
		if(StringUtils.isNotEmpty(flag)){
			//非系统管理员权限，判断有没有编辑权限
		    if(session.getUser().getUserStatus() != 1){
				//如果为空或者包含在内，就能显示,否则就不显示
				editSql =  " AND  ((dictionary_editors IS NULL OR dictionary_editors='') OR "+ AuthorizationImpl.getWhereSql(session.getUser(), " LIKE ", "dictionary_editors")+")";
			}
		}
		
		//判断是初始化的第一级父字典TREE还是手工选择的父字典TREE
		if(curAppUnid != null && !"".equals(curAppUnid)) {
			// Top-level entries are those whose funid is NULL or an empty string. An explicit
			// curAppUnid selects that application's entries; otherwise the session's current
			// application is used.
			sql = new StringBuilder("SELECT ").append(
					StringUtil.toString(fields, false)).append(" FROM ")
					.append("ucap_dictionary").append(" WHERE ")
					.append("dictionary_belong_to_app").append("='")
					.append(StringEscapeUtils.escapeSql(curAppUnid)).append("'")
					.append(" AND (")
					.append("dictionary_funid")
					.append(" IS NULL OR ")
					.append("dictionary_funid")
					/*******
					 * 当数据出现funid为空字符串时也作为第一级
					 */
					.append("='') ").append(editSql)
					.append(" ORDER BY ").append("dictionary_sort").toString();

		}else {
			sql = new StringBuilder("SELECT ").append(
					StringUtil.toString(fields, false)).append(" FROM ")
					.append("ucap_dictionary").append(" WHERE ")
					.append("dictionary_belong_to_app").append("='")
					.append(session.getApp().getUnid()).append("'")
					.append(" AND (")
					.append("dictionary_funid")
					.append(" IS NULL OR ")
					.append("dictionary_funid")
					/*******
					 * 当数据出现funid为空字符串时也作为第一级
					 */
					.append("='') ").append(editSql)
					.append(" ORDER BY ").append("dictionary_sort").toString();
		}
		// The finished statement, including ORDER BY, goes through filterDictsPrivilege, which
		// hands it to AuthorizationImpl.filterUserSql together with the user and department
		// columns.
		sql = filterDictsPrivilege(session, sql);
		String rs[][] = null;
		String statisticsRS[][] = null;
		/*
		 * 获得字典对象
		 */
		try {
			super.initJdbcTemplate();
			rs = jt.queryForArray(sql);
			// Fewer than two rows means only the header, so the method returns null before running
			// the child-count query.
			if( rs == null || rs.length < 2 ) {
				return null;
			}
			// statisticsSubNodes uses jt without initialising it, so it has to run here, before
			// finally recycles the template.
			statisticsRS = statisticsSubNodes(rs, session);
		} catch (SQLException e) {
			String errorClue = new StringBuilder(
					"查询失败，查询语句Sql:").append(sql).toString();
			log
					.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			super.recycleJdbcTemplate();
		}
		List<Dictionary> dictionarys = setBean(rs);
		if( dictionarys == null ) {
			return null;
		}
		// If authorization removes every top-level entry, rightsFilter returns null and so does
		// the tree.
		dictionarys = rightsFilter(session, dictionarys);
		if( dictionarys == null ) {
			return null;
		}
		// Counts are keyed by parent punid. If three rows have funid P, the map holds P -> "3" and
		// the entry with punid P gets no leaf mark.
		Map<String, String> subNodeCounts = setSubNodeCounts(statisticsRS);
		return buildTopTree(dictionarys, subNodeCounts);
	}

	/**
	 * 获取字典对象树
	 * 
	 * @param flag 非空时直接查询数据库获取字典
	 * @param unid 需要在字典树上展开的字典节点标识
	 * @param session session 对象
	 * @param requestLevel 存取树形结构的最大级数
	 * @param leaf 为"0"时末级有子节点的节点也作为叶子节点
	 * @param uiItem UiItem对象，可以是null
	 * @return
	 * @throws ManageException
	 */
	public UiTreeNode getTree(String flag, String unid, Session session, int requestLevel, String leaf,
							  UiItem uiItem) throws ManageException {
		// The list comes from one of three sources: an external interface, a filtered database
		// query or the dictionary cache.
		List<Dictionary> dictionarys = getDictionary(flag,unid,session,uiItem);
		if (dictionarys == null || dictionarys.isEmpty()) {
			return null;
		}
		// A negative requestLevel removes the depth limit. With requestLevel 0 only the start node
		// is returned, with its leaf flag set by whether it has children.
		if (requestLevel < 0) {
			requestLevel = Integer.MAX_VALUE;
		}

		// LinkedHashMap keeps the order of the sorted list, so assembleTree adds children in that
		// order.
		Map<String/* dictUnid */, Dictionary> dict = new LinkedHashMap<String, Dictionary>();
		Map<String/* dictUnid */, String/* dictSeniorUnid */> filteredDictSeniors = 
				new LinkedHashMap<String/* dictUnid */, String/* dictSeniorUnid */>();
		for (Dictionary dictionary : dictionarys) {
			String dictUnid = dictionary.getUnid();
			dict.put(dictUnid, dictionary);
			String dictSeniorUnid = dictionary.getFunid();
			filteredDictSeniors.put(dictUnid, dictSeniorUnid);
		}

		int curLevel = 0;
		UiTreeNode tree = new UiTreeNode();
		// assembleTree looks up unid in dict, so the start node has to be in the returned list.
		tree = assembleTree(dict, filteredDictSeniors, unid, requestLevel,
				curLevel, leaf);
		return tree;
	}
	
	/**
	 * 获取字典对象列表
	 * @param flag
	 * @param unid
	 * @param session
	 * @param uiItem 可以是null
	 * @return
	 * @throws ManageException
	 */
	public List<Dictionary> getDictionary(String flag, String unid, Session session,
										  UiItem uiItem) throws ManageException {
		List<Dictionary> dictionarys = new ArrayList<Dictionary>();

		// Items whose source type is EXTEN_DICT_SOURCE_TYPE are served by ExtendDictionaryManager
		// rather than by the dictionary table.
		if ( uiItem != null && uiItem.getItem().getSourceType().equals(Item.EXTEN_DICT_SOURCE_TYPE) ) { // 取自接口方式
			ExtendDictionaryManager extendDictionaryManager = new ExtendDictionaryManager();
			dictionarys = extendDictionaryManager.getDictionaryByInteraction(uiItem.getItem(), session);
		}else if (StringUtils.isNotEmpty(flag)) {
				// A non-empty flag selects the database path, which applies the privilege SQL, the
				// optional editor restriction and rightsFilter.
				dictionarys = doFindByUnidAndSession(flag, unid, session);
		} else { // 树形结构方式
			// The cache path reads the current node under unid and then each key in the
			// comma-separated string from GlobalDictionary.getSubPunids.
			String subNodePunid = GlobalDictionary.getSubPunids(unid);
			ResourceContext rc = ResourceContext.newInstance();
            try {
                ResourceCache cache = rc.getResourceCache("dictionary");
                //处理当前节点
                List<Dictionary> dictionaryList = (List<Dictionary>) cache.getResource(unid);
            	// The cached list for a key is reduced to the single Dictionary that
            	// AuthorizationImpl.authorize returns for the session; a null result adds nothing.
            	Dictionary dictionary = (Dictionary) AuthorizationImpl.authorize(session, dictionaryList);
	       		 if ( dictionary != null ) {
	       			 dictionarys.add(dictionary);
	       		 }
	       		 if ( StringUtils.isNotEmpty(subNodePunid) ) {
		       		 //处理子节点
		            String subNodePunids[] = subNodePunid.split(",");
		            // Sub keys with a missing or empty cache entry, or with no authorized entry,
		            // are skipped.
		            for (int i = 0; i < subNodePunids.length; i++) {
		            	dictionaryList = (List<Dictionary>) cache.getResource(subNodePunids[i]);
		            	if ( dictionaryList == null || dictionaryList.isEmpty() ) {
		            		continue;
		            	}
		        		 dictionary = (Dictionary) AuthorizationImpl.authorize(session, dictionaryList);
		        		 if ( dictionary == null ) {
		        			 continue;
		        		 }
		        		 dictionarys.add(dictionary);
					}
	       		 }
	             // This path sorts with DictionaryCompare, while rightsFilter on the database path
	             // sorts with DictComparator.
	             if( dictionarys != null && !dictionarys.isEmpty() ) {
	            	 DictionaryCompare comparator = new DictionaryCompare();
		             Collections.sort(dictionarys, comparator);
	             }
             } catch (ResourceException e) {
            	 // A ResourceException is printed and swallowed, and whatever was collected so far
            	 // is returned, possibly an empty list.
            	 e.printStackTrace();
             }
        }
		return dictionarys;
	}
	
	/**
	 * 获取字典对象树
	 * @param flag
	 * @param unid
	 * @param session
	 * @param requestLevel
	 * @param leaf
	 * @return
	 * @throws ManageException
	 */
	public UiTreeNode getTree(String flag, String unid, Session session,
			int requestLevel, String leaf) throws ManageException {
		// Passing no UiItem means the external-interface branch of getDictionary is never taken.
		return getTree(flag, unid, session, requestLevel, leaf, null);
	}

	/**
	 * 将字典列表中的字典对象转换为树节点
	 * @param dict 字典对象
	 * @return 树节点
	 */
	public UiTreeNode dictToUiTreeNode(Dictionary dict) {
		// Node id is the unid, text the name and value the value; the owning users and departments
		// go into the attribute map.
		UiTreeNode tree = new UiTreeNode();
		tree.setId(dict.getUnid());
		tree.setText(dict.getName());
		tree.setValue(dict.getValue());
		HashMap<String, String> attrMap = new HashMap<String, String>();
		attrMap.put("belongToUsers", dict.getBelongToUsers());
		attrMap.put("belongToDepts", dict.getBelongToDepts());
		tree.setAttributes(attrMap);
		return tree;
	}

	/**
	 * 组装树形结构
	 * @param dicts 所有字典集合
	 * @param filteredDictSeniors 字典标识与其上级标识的对应关系
	 * @param currentID 起始树形结构节点字典标识
	 * @param requestLevel 存取树形结构的最大级数
	 * @param curLevel 当前节点级别
	 * @param leaf 为"0"时末级有子节点的节点也作为叶子节点
	 * @return
	 */
	private UiTreeNode assembleTree(Map<String, Dictionary> dicts,
			Map<String, String> filteredDictSeniors, String currentID,
			int requestLevel, int curLevel,String leaf) {
		Dictionary dict = dicts.get(currentID);
		UiTreeNode tree = dictToUiTreeNode ( dict );

		// At the requested depth the node is not expanded. It is marked a leaf unless some entry's
		// funid equals this node's punid, in which case the leaf argument decides.
		if (requestLevel == curLevel) {
			// 判断该节点是否有子节点，没有则为叶子节点
			Set<String> dictIDs = dicts.keySet();
			boolean hasChilds = false;//默认没有孩子
			for(String dictID : dictIDs) {
				String seniorID = filteredDictSeniors.get(dictID);
				// Children are recognised by funid equal to this node's punid, not its unid;
				// entries with an empty funid never count as children.
				hasChilds = hasChilds ||
					( StringUtils.isNotEmpty(seniorID) && dict.getPunid().equals(seniorID) );
				if(hasChilds) {
					// With children present, leaf "0" still marks the node as a leaf, any other
					// non-empty value marks it as not a leaf, and an empty leaf leaves the flag at
					// the UiTreeNode default.
					if (StringUtils.isNotEmpty(leaf)) {
						// 判断是否需要节点为不带"+"，否则就是叶子节点
						if ("0".equalsIgnoreCase(leaf)) {
							// 不需节点
							tree.setLeaf(true);
						} else {
							tree.setLeaf(false);
						}
					}
					break;
				}
			}
			if(!hasChilds) {
				tree.setLeaf(true);
			}
			return tree;// 递归尽头
		}

		// Each level scans every entry to find children, so the work grows with the number of
		// entries times the number of nodes built.
		curLevel++;// 准备递归进入下一层级
		List<UiTreeNode> children = new ArrayList<UiTreeNode>();
		Set<String> dictIDs = dicts.keySet();
		for(String dictID : dictIDs) {
			String seniorID = filteredDictSeniors.get(dictID);
			if( 
				StringUtils.isNotEmpty(seniorID) && dict.getPunid().equals(seniorID) 
				) {
				UiTreeNode subTree = assembleTree(dicts, filteredDictSeniors,
						dictID, requestLevel, curLevel,leaf);
				children.add(subTree);
			}
		}

		tree.setChildren(children);
		// A node below the depth limit with no matching children is marked a leaf.
		if (children.isEmpty()) {
			tree.setLeaf(true);
		}
		if (children.isEmpty()) {
			return tree;// 递归尽头
		} else {
			return tree;// 递归
		}
	}

	/**
	 * 生成第一层树结构
	 * @param dictionarys 第一层结构中的字典对象列表
	 * @param subNodeCounts 第一层节点的子节点数字典
	 * @return
	 */
	private UiTreeNode buildTopTree(List<Dictionary> dictionarys, 
			Map<String, String> subNodeCounts) {
		UiTreeNode tree = new UiTreeNode();
		// A synthetic node with id "root" holds the top-level dictionaries as its children.
		String root = "root";
		tree.setId(root);
		List<UiTreeNode> children = new ArrayList<UiTreeNode>();
		for(Dictionary dictionary : dictionarys) {
			UiTreeNode stairTree = dictToUiTreeNode(dictionary);
			// Lookup by punid matches statisticsSubNodes grouping by funid. A missing key or a
			// count of 0 marks a leaf; a positive count leaves the flag unset.
			if(subNodeCounts.containsKey(dictionary.getPunid())) {
				int childsCount = Integer.parseInt(subNodeCounts.get(dictionary.getPunid()));
				boolean hasChilds = (childsCount > 0);
				if(!hasChilds) {
					stairTree.setLeaf(true);
				}
			} else {
				stairTree.setLeaf(true);
			}
			children.add(stairTree);
		}
		tree.setChildren(children);
		return tree;
	}

	/**
	 * 拼接查询语句中的权限SQL
	 * @param session session对象
	 * @param sql sql
	 * @return sql
	 */
	public String filterDictsPrivilege(Session session, String sql) {
		// These are the column names AuthorizationImpl.filterUserSql uses to build the user and
		// department privilege clause.
		String belongToUserName = "dictionary_belong_to_users";
		String belongToDeptName = "dictionary_belong_to_depts";
		sql = AuthorizationImpl.filterUserSql(sql, session,
				belongToUserName, belongToDeptName);
		return sql;
	}

	/**
	 * 根据session对字典结果集进行权限过滤
	 * @param session
	 * @param dictionarys 字典结果集
	 * @return 过滤过权限后的字典结果集
	 */
	private List<Dictionary> rightsFilter(Session session, List<Dictionary> dictionarys) {
		// An empty input gives null, not an empty list, so callers test for null.
		if(dictionarys == null || dictionarys.isEmpty()) {
			return null;
		}
		// 权限验证
		List<IAuthorizedRes> authorizedResList = AuthorizationImpl
				.authorize(
						session,
						AuthorizationImpl
								.tranListToMap(dictionarys));

		// authorize gets the list converted by tranListToMap; a null or empty result means nothing
		// is authorized, and null is returned.
		if (authorizedResList == null || authorizedResList.isEmpty()) {
			return null;
		}

		// Every authorized entry came from the Dictionary list, so each one is cast back to
		// Dictionary.
		List<Dictionary> dictList = new ArrayList<Dictionary>();
		for (int i = 0; i < authorizedResList.size(); i++) {
			dictList.add((Dictionary) authorizedResList.get(i));
		}

		// 排序
		DictComparator comp = DictComparator.getInstance();
		// The result is sorted by DictComparator whatever order the query returned.
		Collections.sort(dictList, comp);

		return dictList;
	}

	/**
	 * 根据字典对象标识获取数据库字典记录
	 * @param unid 字典对象的UNID
	 * @return 字典记录集
	 * @throws ManageException
	 */
	private String[][] searchResource(String unid) throws ManageException {
		/*
		 * 首先，获得查询语句
		 */
		String sql = new StringBuilder("SELECT * FROM ").append(
				"ucap_dictionary").append(" WHERE ").append(
				"dictionary_unid")
				.append("='").append(StringEscapeUtils.escapeSql(unid)).append("'").toString();
		String rs[][] = null;
		/*
		 * 获得字典对象
		 */
		try {
			super.initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = new StringBuilder(
					"查询失败，查询语句Sql:").append(sql).toString();
			log
					.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			super.recycleJdbcTemplate();
		}

		return rs;
	}

	/**
	 * 获取包含当前级的所有下级字典记录
	 * @param flag 获取数据方式标识符
	 * @param unid 当前级字典节点的UNID
	 * @param session Session 对象
	 * @return 当前级字典节点和其下级字典结点数据
	 * @throws ManageException
	 */
	private String[][] searchCurAndSubNodes(String flag, String unid, Session session)
			throws ManageException {

		// The node's punid comes from the global Dict resource rather than from a query; without
		// it no query runs and null is returned.
		IGlobalResource gr = GlobalUtils.getResource(null, GlobalResourceType.Dict);
		if(gr == null) {
			return null;
		}
		String punid = gr.getData(unid, "dictionary_punid");
		if(StringUtils.isEmpty(punid)) {
			return null;
		}
		/*
		 * 首先，获得查询语句
		 */
		String sql = new StringBuilder("SELECT ").append(
				StringUtil.toString(fields, false)).append(" FROM ").append(
				"ucap_dictionary ").toString();
		// The current-node clause gets its own privilege filter before it is joined to the child
		// clause.
		String curWhere = new StringBuilder(" WHERE ").append(
				"dictionary_unid").append("='").append(StringEscapeUtils.escapeSql(unid)).append("'")
				.toString();

		curWhere = filterDictsPrivilege(session, curWhere);

		String[][] rs = null;
		/*
		 * 获得字典对象
		 */
		try {
			super.initJdbcTemplate();
			// The editor restriction needs a non-empty flag and a user status other than 1; here
			// only a NULL editors column counts as open, not an empty string.
			String editSql ="";
			//非系统管理员权限，判断有没有编辑权限
		    if(StringUtils.isNotEmpty(flag)){
		    	if(session.getUser().getUserStatus() != 1){
					//如果为空或者包含在内，就能显示,否则就不显示
					editSql =  " AND  (dictionary_editors IS NULL OR "+ AuthorizationImpl.getWhereSql(session.getUser(), " LIKE ", "dictionary_editors")+")";
				}
		    }
			
			// The child clause picks every row whose dictionary_all_funid contains the node's
			// punid.
			String childWhere = new StringBuilder(" WHERE ").append(
					"dictionary_all_funid").append(" LIKE '%").append(punid)
					.append("%' ").append(editSql).append(" ").toString();
			childWhere = filterDictsPrivilege(session, childWhere);
			// Makes the first WHERE open a bracket and strips WHERE from the child clause, so the
			// statement reads WHERE ( dictionary_unid='x' ...) OR ( dictionary_all_funid LIKE
			// '%p%' ...) ORDER BY dictionary_sort.
			curWhere = curWhere.replaceFirst("WHERE", " WHERE (");
			childWhere = childWhere.replaceFirst("WHERE", "");
			sql += curWhere + ") OR (" + childWhere + ") ORDER BY "
					+ "dictionary_sort";
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = new StringBuilder(
					"查询失败，查询语句Sql:").append(sql).toString();
			log
					.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			super.recycleJdbcTemplate();
		}
		return rs;
	}

	/**
	 * 根据当前节点的Punid，查询包括当前节点在内的所有下级节点
	 * @param punid 当前节点的Punid
	 * @return 包括当前节点在内的所有下级节点的字典数据库记录集
	 * @throws ManageException
	 */
	private String[][] searchAllSubNodes(String punid) throws ManageException {
		/*
		 * 首先，获得查询语句
		 */
		String sql = new StringBuilder("SELECT * FROM ").append(
				"ucap_dictionary").append(" WHERE ").append(
				"Dictionary_all_funid").append(" LIKE '%").append(StringEscapeUtils.escapeSql(punid))
				.append("%' ").append("ORDER BY ").append(
						"dictionary_sort").toString();
		String rs[][] = null;
		/*
		 * 获得字典对象
		 */
		try {
			super.initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = new StringBuilder(
					"查询失败，查询语句Sql:").append(sql).toString();
			log
					.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			super.recycleJdbcTemplate();
		}
		return rs;
	}

	/**
	 * 处理数据库查询结果集生成节点字典数据
	 * 
	 * key: 节点标识；value: 子节点个数
	 * 
	 * @param statisticsRS 节点下的子节点使用情况统计结果集
	 * @return 节点标识与子节点个数的字典数据
	 */
	private Map<String, String> setSubNodeCounts(String[][] statisticsRS) {
		// Row 0 of the aggregate is the header; each later row holds a funid in column 0 and its
		// child count, as a string, in column 1.
		Map<String, String> subNodeCounts = new HashMap<String, String>();
		int statisticsRSCount = statisticsRS.length;
		if(statisticsRS != null && statisticsRSCount > 1) {
			for(int rowIndex = 1; rowIndex < statisticsRSCount; rowIndex++) {
				String curNodeID = statisticsRS[rowIndex][0];
				String subNodeCount = statisticsRS[rowIndex][1];
				subNodeCounts.put(curNodeID, subNodeCount);
			}
		} else {
			return subNodeCounts;
		}
		return subNodeCounts;
	}

	/**
	 * 数据库记录集转换为字典结点列表
	 * 
	 * @param rs 数据库结果集
	 * @return
	 */
	public List<Dictionary> setBean(String rs[][]) {
		List<Dictionary> dictionarys = null;
		if (null == rs || rs.length < 2) {
			return dictionarys;
		}
		dictionarys = new ArrayList<Dictionary>();
		// Column positions come from the header row, so both SELECT * and the fields list work; a
		// column that is absent leaves the matching property unset.
		String[] columnNames = rs[0];
		int rowCount = rs.length;

		int unidIndex = ArrayUtils.indexOf(columnNames, "dictionary_unid");
		int allFunidIndex = ArrayUtils
				.indexOf(columnNames, "dictionary_all_funid");
		int belongToAppIndex = ArrayUtils
				.indexOf(columnNames, "dictionary_belong_to_app");
		int belongToDeptsIndex = ArrayUtils.indexOf(columnNames,
				"dictionary_belong_to_depts");
		int belongToUsersIndex = ArrayUtils.indexOf(columnNames,
				"dictionary_belong_to_users");
		int editorsIndex = ArrayUtils.indexOf(columnNames,
				"dictionary_editors");
		int funidIndex = ArrayUtils
				.indexOf(columnNames, "dictionary_funid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "dictionary_name");
		int nameSpellIndex = ArrayUtils.indexOf(columnNames,
				"dictionary_name_spell");
		int punidIndex = ArrayUtils
				.indexOf(columnNames, "dictionary_punid");
		int sortIndex = ArrayUtils
				.indexOf(columnNames, "dictionary_sort");
		int valueIndex = ArrayUtils
				.indexOf(columnNames, "dictionary_value");

		for (int valueRowIndex = 1; valueRowIndex < rowCount; valueRowIndex++) {
			Dictionary dictionary = new Dictionary();
			// 可以通过判断是否有该属性 对不同属性的查询进行赋值
			if (unidIndex >= 0) {
				dictionary.setUnid(rs[valueRowIndex][unidIndex]);
			}
			if (allFunidIndex >= 0) {
				dictionary.setAllFunid(rs[valueRowIndex][allFunidIndex]);
			}
			if (belongToAppIndex >= 0) {
				dictionary.setBelongToApp(rs[valueRowIndex][belongToAppIndex]);
			}
			if (belongToDeptsIndex >= 0) {
				dictionary.setBelongToDepts(rs[valueRowIndex][belongToDeptsIndex]);
			}
			if (belongToUsersIndex >= 0) {
				dictionary.setBelongToUsers(rs[valueRowIndex][belongToUsersIndex]);
			}
			if (editorsIndex >= 0) {
				dictionary.setEditors(rs[valueRowIndex][editorsIndex]);
			}
			if (funidIndex >= 0) {
				dictionary.setFunid(rs[valueRowIndex][funidIndex]);
			}
			if (nameIndex >= 0) {
				dictionary.setName(rs[valueRowIndex][nameIndex]);
			}
			if (nameSpellIndex >= 0) {
				dictionary.setNameSpell(rs[valueRowIndex][nameSpellIndex]);
			}
			if (punidIndex >= 0) {
				dictionary.setPunid(rs[valueRowIndex][punidIndex]);
			}
			if (sortIndex >= 0) {
				// The sort column is text in the result set and is converted with
				// StringUtil.parseInt.
				dictionary.setSort(StringUtil.parseInt(rs[valueRowIndex][sortIndex]));
			}
			if (valueIndex >= 0) {
				dictionary.setValue(rs[valueRowIndex][valueIndex]);
			}
			dictionarys.add(dictionary);
		}

		return dictionarys;
	}

	/**
	 * 根据所有第一级字典节点对象标识统计子节点的个数
	 * @param rs 第一级字典节点对象结果集
	 * @param session
	 * @return
	 * @throws SQLException
	 */
	private String[][] statisticsSubNodes(String[][] rs, Session session) throws SQLException {
		int rsRowLen = rs.length;
		// Despite its name, this index reads the punid column, because children point at their
		// parent's punid through funid.
		int unidIndex = ArrayUtils.indexOf(rs[0], "dictionary_punid");
		String statisticsSQL = "SELECT dictionary_funid,COUNT(dictionary_unid) FROM "
				+ "ucap_dictionary" + " WHERE " + "dictionary_funid"
				+ " IN (";
		List<String> curNodes = new ArrayList<String>();
		for (int rowIndex = 1; rowIndex < rsRowLen; rowIndex++) {
			String unid = rs[rowIndex][unidIndex];
			curNodes.add(unid);
		}
		// The punids of every top-level row are joined by StringUtil.toString into the IN list.
		statisticsSQL += StringUtil.toString(curNodes, true);
		statisticsSQL += ") AND " + "dictionary_funid" + " IS NOT NULL "
				+ " AND " + "dictionary_all_funid" + " IS NOT NULL ";
		statisticsSQL += " GROUP BY " + "dictionary_funid";
		// The privilege clause is applied to the aggregate, so counts cover only rows that pass
		// the user and department filter.
		statisticsSQL = filterDictsPrivilege(session, statisticsSQL);
		// Runs on jt without calling initJdbcTemplate, so the caller must already hold the
		// template.
		return jt.queryForArray(statisticsSQL.toString());
	}

}
