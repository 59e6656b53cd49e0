package com.pelnetro.ucap.viewimpl;

import java.util.Iterator;

/**
 * 视图展示信息内存页面
 */
public class ViewPage {

    //视图数据记录总数量
    private int totalCount = 0;
    //视图当前页码
    private int currentPageCount = 1;
    //视图每页显示多少条信息
    private int countPerPage = 20;
    //视图展示信息内容
    private Iterator result;
    //视图展示信息页数
    private int allpages = 1;

    /**
     * 视图每页显示的信息条数
     *
     * @return View每页显示的信息条数。
     */
    public int getCountPerPage() {
        return countPerPage;
    }

    /**
     * 视图当前页码。
     *
     * @return View当前页码。
     */
    public int getCurrentPageCount() {
        return currentPageCount;
    }

    /**
     * 视图展示数据信息内容。
     *
     * @return View展示数据信息内容。
     */
    public Iterator getResult() {
        return result;
    }

    /**
     * 视图展示数据信息总数量。
     *
     * @return View展示数据信息总数量。
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 设置视图每页显示的信息条数。
     *
     * @param countPerPage 每页显示的信息条数。
     */
    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }

    /**
     * 设置视图当前页码。
     *
     * @param currentPageCount 当前页码。
     */
    public void setCurrentPageCount(int currentPageCount) {
        this.currentPageCount = currentPageCount;
    }

    /**
     * 设置视图展示信息内容。
     *
     * @param iterator 视图展示信息内容。
     */
    public void setResult(Iterator iterator) {
        result = iterator;
    }

    /**
     * 设置视图展示数据信息内容总数量。
     *
     * @param totalCount 设置视图展示数据信息内容总数量。
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * 分页处理，当前页超出总页数时回到第一页
     */
    public void doPageBreak() {

        allpages = (int) (Math.ceil((totalCount + countPerPage - 1) / countPerPage));
        int intPage = currentPageCount;
        if (intPage > allpages) {
            currentPageCount = 1;
        }
    }

    /**
     * 视图展示信息页数
     *
     * @return 视图展示信息页数。
     */
    public int getPageCount() {
        doPageBreak();
        return allpages;
    }
}
