package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

/**
 * <pre>
 * 功能说明：查询构造器，查询构造器主要是分布构造Query对象，然面组合形成需要的Query对象
 * </pre>
 */
public interface IQueryBuilder {

    /**
     * 设置参数
     * 
     * @param view
     * @param viewData
     * @param session
     * @param request
     * @param viewUnid
     * @param isCount
     * @throws ViewException
     */
    void init(View view, List<Item> viewData, Session session, UcapRequest request,
            String viewUnid, boolean isCount) throws ViewException;

    /**
     * 构造Selected
     * 
     * @param jdbcTemplate
     * @throws ViewException
     */
    void buildSelected(JdbcTemplate jdbcTemplate) throws ViewException;

    /**
     * 构建从什么地方来
     * 
     * @throws ViewException
     */
    void buildFrom() throws ViewException;

    /**
     * 构建where条件
     * 
     * @param jdbcTemplate
     * @param session
     * @param viewData
     * @throws ViewException
     * @throws ResourceException
     * @throws ManageException
     */
    void buildWhere(JdbcTemplate jdbcTemplate, Session session, List<Item> viewData)
            throws ViewException, ResourceException, ManageException;

    /**
     * 构建分组条件
     */
    void buildGroupBy();

    /**
     * 构建排序条件
     */
    void buildOrderBy();

    /**
     * 构建外连接
     */
    void buildJoin();

    /**
     * 构建联合查询
     */
    void buildUnion();

    /**
     * 根据以上构建的查询字段等，构成查询对象，目前是返回SQL
     * 
     * @return
     * @throws ViewException
     */
    IQuery combineQuery() throws ViewException;
}
