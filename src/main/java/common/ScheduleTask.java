/*
 * Keeps pooled database connections alive by running a trivial query on them on a timer. timerSch
 * starts a java.util.Timer whose TimerTaskSchedule calls getInstance on each tick. Building an
 * instance runs init, which finds ConnPoolHandler's connection getters by reflection, probes each
 * connection with select 1 from dual and then frees it. Every failure ends as one generic
 * ServiceException. The static timer field is shared with timerCancel, which stops the timer at
 * shutdown.
 */
package common;

import common.listener.TimerTaskSchedule;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import si.cybevel.dao.BaseDAO;

import util.DateUtil;

import xxt.protocol.obj.v1_0.common.ServiceException;
import xxt.protocol.obj.v1_0.common.ServiceExpDefine;

/**
 * 定时维护数据库连接
 * 
 */
public class ScheduleTask extends BaseDAO
{

	private static final Log LOG = LogFactory.getLog(ScheduleTask.class);

    private final String sqlMana = "select 1 from dual";

	private static Timer timer = null;
	private static final long period = 10 * 60 * 1000;

	private ScheduleTask() throws ServiceException
	{
		init();
	}

	private static ScheduleTask instance = null;

	public static void timerSch(long time)
	{
		timer = new Timer();
        // The first run is immediate. The interval is used only when it lies strictly between 0
        // and 6,000,000 ms, so 60000 repeats every minute, while 0 or 7,000,000 falls back to
        // period, which is 600,000 ms (ten minutes).
        timer.schedule(new TimerTaskSchedule(), new Date(), time > 0 && time < 6000000 ? time : period);
	}

	/**
	 * Stops the timer started by timerSch, if any.
	 */
	public static void timerCancel()
	{
		if (timer != null)
		{
			timer.cancel();
		}
	}

	public static ScheduleTask getInstance() throws ServiceException
	{
		// Builds a new object on every call, so every call repeats the connection probe.
		instance = new ScheduleTask();
		return instance;
	}

	private synchronized void init() throws ServiceException
	{
		LOG.info(" 维护数据连接..." + DateUtil.getDateTimeStr(new Date()));

		try
		{
			ManagerConn();
		}
		catch (Exception e)
		{
			logAndThrow(e, "《init》");
		}
	}

    private void ManagerConn() throws ServiceException
    {
        try
        {
            Method[] method = ConnPoolHandler.class.getMethods();
			for (Method m : method)
			{
				String methodName = m.getName();
				// Of ConnPoolHandler's public methods, including those inherited from Object, only
				// getLnXxtConnection contains both substrings. It is static, so invoke takes a
				// null target.
				if (methodName.indexOf("get") > -1
						&& methodName.indexOf("Connection") > -1)
				{
					Connection con = (Connection) m.invoke(null);
                    CoreConn(con);
                }
            }
        }
        catch (Exception e)
        {
            logAndThrow(e, "《Manager》");
        }

    }

    // 测试 连接
    private void CoreConn(Connection con) throws ServiceException
    {
        PreparedStatement ps = null;
        try
        {

            ps = con.prepareStatement(sqlMana);
            ps.executeQuery();
        }
        catch (SQLException e)
        {
            logAndThrow(e, "《Core》");
        }
        finally
        {
            freeAll(con, ps, null);
            con = null;
        }
    }

	private void logAndThrow(Exception e, String step) throws ServiceException
	{
		LOG.error("ScheduleTask 维护数据连接,时间："
				+ DateUtil.getDateTimeStrC(new Date(System.currentTimeMillis())));

		LOG.error("ScheduleTask" + step + "   init err:" + e.getMessage());

		// A failing probe passes through three catch blocks, so it is logged under 《Core》, then
		// 《Manager》, then 《init》 before the last ServiceException reaches the caller.
		throw new ServiceException(ServiceExpDefine.EXP_SEV_9999_ID, ServiceExpDefine.EXP_SEV_9999_TEXT);

	}


}
