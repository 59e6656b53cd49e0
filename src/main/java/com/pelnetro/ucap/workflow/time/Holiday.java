/*
 * Holds one process-wide holiday calendar, built once from the holiday XML supplied by the
 * workflow's data interface. The calendar keeps weekend day numbers, festival date ranges and
 * exception date ranges. isHoliday lets an exception range win first, then checks weekend days,
 * then festivals. getHolidayCountByTimeRange walks a span day by day and counts the days isHoliday
 * accepts. Dates are compared as strings, so ranges and queries must share the zero-padded
 * yyyy-MM-dd form.
 */
package com.pelnetro.ucap.workflow.time;

import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.Dom4jUtil;
import com.pelnetro.ucap.workflow.UcapWorkFlow;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 节假日的相关类
 */
public class Holiday
{
    /**
     * 作为周末的星期数字
     */
    private String weekendNum;
    /**
     * 节日列表
     */
    private List festivalList;
    /**
     * 例外列表
     */
    private List exceptionList;
    /**
     * 事项节假日的唯一实例
     */
    private static Holiday holiday = null;
    
    /**
     * 事项节假日类私有的构造函数。
     * 私有的构造函数，使得该类不能new一个出来。
     */
    private Holiday()
    {
    }
    
    /**
     * 取得事项节假日实例。
     * @param ucapWorkflow 流程服务组件对象，数据支持接口中有获得假期相关的字符串。
     * @return Holiday 事项节假日的对象
     */
    public static synchronized Holiday getInstance(UcapWorkFlow ucapWorkflow)
    {
        //若实例已存在，则直接返回
        if(holiday != null)
        {
            // The calendar is built only once; later calls ignore the argument and reuse the
            // cached object.
            return holiday;
        }
        
        //获得节假日xml
        String holidayXml = ucapWorkflow.getInterfaceWF().getHolidayXml();
        if(holidayXml == null || holidayXml.trim().equals(""))
        {
            // The static field is still null here, so null is returned and a later call tries the
            // XML again.
            return holiday;
        }
        
        //初始化后返回
        Holiday holiday = new Holiday();
        Dom4jUtil dom4jUtil = Dom4jUtil.getInstance();
        Document doc = dom4jUtil.getXmlDocByString(holidayXml);
        Element docRoot = doc.getRootElement();
        
        //获取周末天数
        Element weekEndEle = docRoot.element("weekend");
        if(weekEndEle != null)
        {
            // The num attribute is kept as raw text and is later searched with indexOf, not
            // parsed.
            holiday.setWeekendNum(weekEndEle.attributeValue("num"));
        }
        
        //节日
        List holidayList = docRoot.elements("holiday");
        if(holidayList != null && !holidayList.isEmpty())
        {
            for(int i=0;i<holidayList.size();i++)
            {
                Element holidayEle = (Element)holidayList.get(i);
                if(holidayEle != null)
                {
                    TimeRange tr = new TimeRange();
                    // The begin and end attributes may be absent, and isHoliday skips ranges with
                    // a null bound.
                    tr.setBeginTime(holidayEle.attributeValue("begin"));
                    tr.setEndTime(holidayEle.attributeValue("end"));
                    holiday.addFestival(tr);
                }
            }
        }
        
        //例外
        List exceptionList = docRoot.elements("exception");
        if(exceptionList != null && !exceptionList.isEmpty())
        {
            for(int i=0;i<exceptionList.size();i++)
            {
                Element exceptionEle = (Element)exceptionList.get(i);
                if(exceptionEle != null)
                {
                    TimeRange tr = new TimeRange();
                    tr.setBeginTime(exceptionEle.attributeValue("begin"));
                    tr.setEndTime(exceptionEle.attributeValue("end"));
                    holiday.addException(tr);
                }
            }
        }
        Holiday.holiday = holiday;
        return holiday;
    }
    
    public List getExceptionList()
    {
        return exceptionList;
    }
    public void setExceptionList(List exceptionList)
    {
        this.exceptionList = exceptionList;
    }
    public List getFestivalList()
    {
        return festivalList;
    }
    public void setFestivalList(List festivalList)
    {
        this.festivalList = festivalList;
    }
    public String getWeekendNum()
    {
        return weekendNum;
    }
    public void setWeekendNum(String weekendNum)
    {
        this.weekendNum = weekendNum;
    }
    
    public void addFestival(TimeRange tr)
    {
        if(tr == null)
        {
            return;
        }
        if(festivalList == null)
        {
            festivalList = new ArrayList();
        }
        festivalList.add(tr);
    }
    
    public void addException(TimeRange tr)
    {
        if(tr == null)
        {
            return;
        }
        if(exceptionList == null)
        {
            exceptionList = new ArrayList();
        }
        exceptionList.add(tr);
    }

    /**
     * 判断某一天是否为节假日
     * @param date 判断的日期
     * @return boolean 是否节假日
     */
    public boolean isHoliday(String date)
    {
        boolean result = false;
        if(date == null || date.trim().equals(""))
        {
            return result;
        }
        DateTime dt = new DateTime(date, "yyyy-MM-dd");
        String dayInWeek = dt.getNumInWeek();
        //检验是否为例外，若在例外中，则直接返回
        if(exceptionList != null && !exceptionList.isEmpty())
        {
            for(int i=0;i<exceptionList.size();i++)
            {
                TimeRange tr = (TimeRange)exceptionList.get(i);
                if(tr.getBeginTime() == null || tr.getEndTime() == null)
                {
                    continue;
                }
                // String order matches date order for yyyy-MM-dd, so 2020-05-03 lies inside
                // 2020-05-01..2020-05-05, and both ends are inclusive.
                if(date.compareTo(tr.getBeginTime()) >=0 &&
                		date.compareTo(tr.getEndTime()) <=0)
                {
                    // An exception overrides both weekend and festival rules, which turns a
                    // weekend day into a working day.
                    return false;
                }
            }
        }
        
        //若为周末，则直接返回
        if(weekendNum != null && weekendNum.indexOf(dayInWeek) >= 0)
        {
            return true;
        }
        
        //若为节日，则直接返回
        if(festivalList != null && !festivalList.isEmpty())
        {
            for(int i=0;i<festivalList.size();i++)
            {
                TimeRange tr = (TimeRange)festivalList.get(i);
                if(tr.getBeginTime() == null || tr.getEndTime() == null)
                {
                    continue;
                }
                if(date.compareTo(tr.getBeginTime()) >=0 &&
                		date.compareTo(tr.getEndTime()) <=0)
                {
                    return true;
                }
            }
        }
        // Reached when no rule applies, or with no rules loaded, so the date is a working day.
        return result;
    }
    
    /**
     * 取得某一段时间中，节假日的天数 
     * @param beginTime 开始时间，此处只取到天
     * @param endTime 结束时间，此处只取到天
     * @return 节假日的天数
     */
    public int getHolidayCountByTimeRange(String beginTime, String endTime)
    {
        int count = 0;
        if(beginTime == null || beginTime.trim().equals(""))
        {
            return count;
        }
        if(endTime == null || endTime.trim().equals(""))
        {
            return count;
        }
        DateTime dt = new DateTime(beginTime, "yyyy-MM-dd");
        // The start is cut to its date part; endTime is compared raw, so 2020-05-03 12:00 still
        // includes 2020-05-03.
        String nowTime = dt.getDateOnly();
        //按天进行比较，并判断是否节假日
        while(nowTime.compareTo(endTime)<=0)
        {
            if(isHoliday(nowTime))
            {
            	System.out.println("*"+nowTime);
                count++;
            }
            // Stepping the DateTime and then reformatting keeps the month and year rollover in
            // DateTime instead of in string arithmetic.
            dt.adjustDay(1);
            nowTime = dt.getDateOnly();
        }
        return count;
    }

}
