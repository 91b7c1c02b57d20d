/*
 * Timer task that builds a ScheduleTask on each tick so that its constructor probes the pooled
 * connections; a ServiceException is logged and the timer keeps running.
 */
package common.listener;

import common.ScheduleTask;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import xxt.protocol.obj.v1_0.common.ServiceException;

/**
 * 数据连接维护定时任务
 * 
 */
public class TimerTaskSchedule extends TimerTask
{

	/** 日志对象 */
	private static final Log LOG = LogFactory.getLog(TimerTaskSchedule.class);

	@Override
	public void run()
	{
		try
		{
            ScheduleTask.getInstance();
		}
		catch (ServiceException e)
		{
			LOG.info("TimerTaskSysConfig " + e.getMessage());
		}
	}

}
