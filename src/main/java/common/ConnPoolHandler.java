/*
 * Looks up the container DataSource bound at java:comp/env/jdbc/tjxxt, opens connections from it
 * and closes them again.
 */
package common;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnPoolHandler
{

	private static final Log LOG = LogFactory.getLog(ConnPoolHandler.class);

	/**
	 * Builds a fresh InitialContext on each call. On a naming, SQL or any other failure it logs
	 * only the message and returns null instead of throwing.
	 */
	public static Connection getLnXxtConnection()
	{
		Connection con = null;
		DataSource ds = null;
		try
		{
			Context ctx = new InitialContext();
			ds = (DataSource) ctx.lookup("java:comp/env/jdbc/tjxxt");

			con = ds.getConnection();
			LOG.info("连接池链接为：" + con);
		}
		catch (NamingException e)
		{
			LOG.error("NamingException:" + e.getMessage());
		}
		catch (SQLException e)
		{
			LOG.error("SQLException:" + e.getMessage());
		}
		catch (Exception e)
		{
			LOG.error("Exception:" + e.getMessage());
		}
		return con;
	}

	/**
	 * Skips null, and logs a failing close rather than rethrowing it.
	 */
	public static void closeConn(Connection con)
	{
		try
		{
			if (con != null) con.close();
		}
		catch (Exception e)
		{
			LOG.error("system Err:" + e.getMessage());
		}
	}
}
