/*
 * Servlet listener that starts the connection-keepalive timer when the web application starts and
 * cancels it when the application stops.
 */
package common.listener;

import common.ScheduleTask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用启动时启动数据连接维护定时器
 * 
 */
public class WebContextListener implements ServletContextListener
{

	/** 日志对象 */
	private static final Log LOG = LogFactory.getLog(WebContextListener.class);

	public void contextDestroyed(ServletContextEvent event)
	{
		ScheduleTask.timerCancel();
		LOG.info("contextDestroyed is ok!");

	}

	public void contextInitialized(ServletContextEvent event)
	{
		LOG.info("contextInitialized is ok!........");
		try
		{
			// A missing or non-numeric connectionTimer init parameter throws here and is caught
			// below, so the timer is then never started.
			long time = Long.valueOf(event.getServletContext()
					.getInitParameter("connectionTimer"));

            ScheduleTask.timerSch(time);

		}
		catch (Exception e)
		{
			LOG.error("contextInitialized error" + e.getMessage());
		}

	}

}
