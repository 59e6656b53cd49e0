/*
 * Runs once when the servlet is initialised: it logs the connection pool aliases, loads the global
 * resource cache, then builds and starts a Quartz scheduler that fires TimeJob again and again.
 * destroy shuts that same scheduler down. The scheduler field is the only state the two methods
 * share, and it stays null if getting the scheduler threw.
 */
package com.pelnetro.ucap.web;

import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import com.pelnetro.ucap.workflow.time.TimeJob;

/**
 * 平台启动(在连接池之后load-on-startup)：预载全局资源缓存，并按web.xml中flowTimeMinutes(分钟)定时执行流程时限任务TimeJob
 */
public class StartupServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(StartupServlet.class);

	private Scheduler scheduler;

	public void init() {
		LOG.info("连接池: " + Arrays.toString(ProxoolFacade.getAliases()));
		GlobalResourceCacheConfig.GetInstance();
		// If flowTimeMinutes is absent or not a number, NumberUtils.toInt falls back to 60, so
		// with no setting the job runs hourly.
		String minutes = getServletContext().getInitParameter("flowTimeMinutes");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The job's data map gets a single entry under "map": a HashMap with state "0" and an
		// empty "object" map.
		map.put("state", "0");
		map.put("object", new HashMap<String, Object>());
		JobDetail job = JobBuilder.newJob(TimeJob.class).withIdentity("ucapFlowTime").build();
		job.getJobDataMap().put("map", map);
		try {
			scheduler = new StdSchedulerFactory().getScheduler();
			// The trigger fires at once and then repeats with no end; with flowTimeMinutes set to
			// 15, the job runs at startup and then every 15 minutes.
			scheduler.scheduleJob(job, TriggerBuilder.newTrigger().startNow().withSchedule(SimpleScheduleBuilder
					.repeatMinutelyForever(NumberUtils.toInt(minutes, 60)))
					.build());
			scheduler.start();
		} catch (SchedulerException e) {
			// A scheduling failure is only logged, so startup goes on without the timed job.
			LOG.error(e);
		}
	}

	public void destroy() {
		try {
			// The scheduler is null when init never obtained one, and shutdown is skipped in that
			// case.
			if (scheduler != null) {
				scheduler.shutdown();
			}
		} catch (SchedulerException e) {
			LOG.error(e);
		}
	}
}
