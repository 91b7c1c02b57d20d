/*
 * Tests the database probe started by WebContextListener and reached through
 * ScheduleTask.getInstance, without a servlet container. A JNDI factory, installed before any test
 * runs, serves a DataSource that opens in-memory H2 connections, counts every request and can be
 * switched to fail. The static counter and flag are shared with whatever threads the code under
 * test runs. The first test waits for a connection, then checks that destroying the context stops
 * further ones. The second expects a failing pool to surface as the EXP_SEV_9999 ServiceException.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import common.listener.WebContextListener;

import xxt.protocol.obj.v1_0.common.ServiceException;
import xxt.protocol.obj.v1_0.common.ServiceExpDefine;

public class ScheduleTaskTest {

	/**
	 * Counts every call on the DataSource, from whatever thread makes it; it is volatile so the
	 * polling test thread sees each update.
	 */
	static volatile int connections;
	/**
	 * While true, each DataSource call is counted and then throws SQLException; the second test
	 * resets it in finally.
	 */
	static volatile boolean down;

	/** The container's JNDI: java:comp/env/jdbc/tjxxt is an H2 pool that counts its connections. */
	public static class Jndi implements InitialContextFactory {
		public Context getInitialContext(Hashtable<?, ?> environment) {
			// The handler ignores which method was called: any DataSource call is counted and
			// answered with a new connection.
			final DataSource pool = proxy(DataSource.class, (p, m, a) -> {
				connections++;
				if (down) {
					throw new SQLException("pool down");
				}
				// An unnamed H2 in-memory URL gives each connection its own empty database in
				// Oracle compatibility mode.
				return DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle");
			});
			// Each new InitialContext builds its own pool proxy, but all share the static counter.
			// Lookup of any name returns that pool, and every other Context method returns null.
			return proxy(Context.class, (p, m, a) -> "lookup".equals(m.getName()) ? pool : null);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@BeforeClass
	public static void bindJndi() {
		// InitialContext reads this property, so any InitialContext created later in this JVM gets
		// Jndi's context.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
	}

	@Test
	public void listenerStartsTheProbeWhichPassesOnALivePoolAndStopsIt() throws Exception {
		connections = 0;
		// Any ServletContext call whose first argument is connectionTimer returns "50"; everything
		// else returns null.
		ServletContext context = proxy(ServletContext.class,
				(p, m, a) -> "connectionTimer".equals(a[0]) ? "50" : null);
		WebContextListener listener = new WebContextListener();
		listener.contextInitialized(new ServletContextEvent(context));
		// Polls up to 100 times at 100 ms, about ten seconds, until the first connection is
		// counted.
		for (int i = 0; i < 100 && connections == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(connections > 0);
		assertNotNull(ScheduleTask.getInstance());

		// Waits 100 ms for a probe already under way, takes the count, and requires it unchanged
		// 300 ms later, proving no further probes ran.
		listener.contextDestroyed(new ServletContextEvent(context));
		Thread.sleep(100);
		int probes = connections;
		Thread.sleep(300);
		assertEquals(probes, connections);
	}

	@Test
	public void probeThrowsSev9999WhenThePoolCannotAnswer() {
		// With the pool failing, getInstance must throw; both the code and the message must be the
		// EXP_SEV_9999 pair from ServiceExpDefine.
		down = true;
		try {
			ScheduleTask.getInstance();
			fail();
		} catch (ServiceException e) {
			assertEquals(ServiceExpDefine.EXP_SEV_9999_ID, e.getCode());
			assertEquals(ServiceExpDefine.EXP_SEV_9999_TEXT, e.getMessage());
		} finally {
			down = false;
		}
	}
}
