/*
 * Looks up one post by its unid. doFindByUnid rejects a null or empty id with ManageException.
 * searchResource then queries ucap_post for that id, and setBean turns the header-plus-rows table
 * into a Post. Only the first data row is read, and the unid set on the Post is the argument
 * rather than a column value. An id with no matching row yields null.
 */
package com.pelnetro.ucap.platform.cache.post;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>标题：职位管理器</p>
 * <p>描述：通过数据库操作获取职位对象。</p>
 */
public class PostManager extends ABaseManager implements IResourceManager {

	private static final Log log = LogFactory.getLog(PostManager.class);
  
	public PostManager(JdbcTemplate jt){  
		this.jt = jt;
	}
	
	public PostManager() {
		super();
	}

	/**
	 * @see com.pelnetro.ucap.resource.IResourceManager#doFindByUnid(java.lang.String)
	 */
	public Post doFindByUnid(String unid) throws ManageException {
		Post post = null;

		// 判断职位的唯一标识是否为空
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("\u804c\u4f4d\u7684\u6807\u8bc6\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u83b7\u53d6\u804c\u4f4d\u5bf9\u8c61\uff01");
		}

		String[][] rs = searchResource(unid);
		post = setBean(unid, rs);

		return post;
	}

	/**
	 * 描述：通过职位的唯一标识查询职位信息
	 * @param unid 职位的唯一标识
	 * @return 数据库中查询对应职位所得到的数据
	 * @throws ManageException 自定义异常
	 */
	private String[][] searchResource(String unid) throws ManageException {
		// 转义单引号，防止SQL注入
		String sql = "SELECT * FROM ucap_post WHERE post_unid='" + StringUtils.replace(unid, "'", "''") + "'";
		// Each single quote in the id is doubled before it is placed in the literal, so a'b is
		// sent as post_unid='a''b'.
		String[][] rs = null;

		try {
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = "\u67e5\u8be2\u5931\u8d25\uff0c\u67e5\u8be2\u8bed\u53e5Sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			// Always runs, so the template is recycled even when the query fails and the
			// SQLException is rethrown as ManageException.
			recycleJdbcTemplate();
		}

		return rs;
	}

	/**
	 * 
	 * 描述： 设置所查询资源属性
	 * @param unid
	 *            职位的数据唯一标识
	 * @param rs
	 *            表示对数据库进行操作时所返回的结果
	 * @return 职位对象，无数据时为null
	 */
	private Post setBean(String unid, String[][] rs) {
		Post post = null;

		// 无数据，则直接返回null
		if (rs == null || rs.length < 2) {
			// A null or header-only result maps to null, which doFindByUnid passes straight back
			// to its caller.
			return post;
		}

		post = new Post();

		// 字段名行
		String[] columnNames = rs[0];

		// 获取列index
		final int VALUE_ROW_INDEX = 1; // 真实数据位于数组中的第几行
		// A column absent from the header gives -1, and the matching property then stays null.
		final int POST_NAME_INDEX = ArrayUtils.indexOf(columnNames, "post_name");
		final int POST_NAME_SPELL_INDEX = ArrayUtils.indexOf(columnNames, "post_name_spell");

		// 设置值
		post.setUnid(unid);
		if (POST_NAME_INDEX >= 0) {
			post.setName(rs[VALUE_ROW_INDEX][POST_NAME_INDEX]);
		}
		if (POST_NAME_SPELL_INDEX >= 0) {
			post.setNameSpell(rs[VALUE_ROW_INDEX][POST_NAME_SPELL_INDEX]);
		}

		return post;
	}
}
