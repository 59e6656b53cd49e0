/*
 * A Quartz job that reads a map stored under "map" in the job data and passes its "state" and
 * "object" entries to a new TimeWrapper. Any scheduling code must put a HashMap under that key.
 */
package com.pelnetro.ucap.workflow.time;

import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 时间Job接口类 
 */
public class TimeJob implements Job
{
    public void execute(JobExecutionContext context) 
    	throws JobExecutionException
    {
        // A fresh wrapper is created for each execution, so runs share no wrapper state.
        TimeWrapper tw = new TimeWrapper();
        JobDataMap jobDataMap = context.getJobDetail()
        	.getJobDataMap();
        //从JobDataMap对象中，得到传输过来的信息，即对象与状态
        HashMap map = (HashMap)jobDataMap.get("map");
        tw.run((String)map.get("state"),map.get("object"));
    }
}
