/*
 * A begin and an end date held as plain strings; neither is parsed or compared with the other, so
 * an end before the begin is kept as given.
 */
package com.pelnetro.ucap.workflow.time;

/**
 * 时间段：节假日或例外的开始、结束日期
 */
public class TimeRange
{
    /** 开始日期*/
    private String beginTime;
    /** 结束日期*/
    private String endTime;

    public TimeRange()
    {
    }

    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }
}
