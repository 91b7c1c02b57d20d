/*
 * Tests MtDAO against a fresh in-memory H2 database for each test, built from two SQL scripts.
 * Each database is seeded with four MT rows: rows 1 to 3 have status 0 and row 4 has status 2. The
 * select tests check that only the status-0 rows come back as MtBeans and that all rows end at
 * status 2. delSiMtByid must copy rows into today's log table and then delete them.
 * updateSendMtStatus must undo a whole batch when one of its rows fails.
 */
package si.cybevel.dao;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import si.cybevel.bean.MtBean;
import si.cybevel.bean.MtRepBean;
import util.DateUtil;

public class MtDAOTest {

	private Connection con;

	@Before
	public void openDatabase() throws Exception {
		// Unnamed in-memory database, so each test starts empty. INIT runs both scripts in order,
		// with the escaped semicolon separating the two RUNSCRIPT commands inside the URL.
		con = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle;INIT=RUNSCRIPT FROM 'stubs/oracle.sql'\\;"
				+ "RUNSCRIPT FROM 'src/main/resources/schema.sql'");
		Statement st = con.createStatement();
		st.execute("insert into tmp_si_sms_mt (msgseqno, srcnumber, mobile, msgcontent, status, mtpriority, networktype) values "
				+ "(1, '10657', '13800000001', 'a', 0, '1', '2'), (2, '10657', '13800000002', 'b', 0, '1', '2'), "
				+ "(3, '10657', '13800000003', 'c', 0, '1', '2'), (4, '10657', '13800000004', 'd', 2, '1', '2')");
		st.close();
	}

	@After
	public void closeDatabase() throws Exception {
		con.close();
	}

	/**
	 * Treats executeQuery's result as a list of row lists and replaces each row with its first
	 * column, so the status query gives [2, 2, 2, 2].
	 */
	private List column(String sql) {
		List rows = new MtDAO().executeQuery(con, sql);
		for (int i = 0; i < rows.size(); i++) {
			rows.set(i, ((List) rows.get(i)).get(0));
		}
		return rows;
	}

	@Test
	public void selectGroupsPendingMtByCorporationAndMarksThem() throws Exception {
		Statement st = con.createStatement();
		// Staff rows tie each mobile to an ec code, and agentschool ties ec1 to corp1 and ec2 to
		// corp2, so rows 1 and 2 fall under corp1 and rows 3 and 4 under corp2.
		st.execute("insert into adc_staff values ('13800000001', 'ec1', '21'), ('13800000002', 'ec1', null), "
				+ "('13800000003', 'ec2', '22'), ('13800000004', 'ec2', '22')");
		st.execute("insert into agentschool values ('ec1', 'corp1'), ('ec2', 'corp2')");
		st.close();

		// Row 4 already has status 2, so only rows 1 to 3 are picked: two for corp1 and one for
		// corp2. The 9 passed in shows up as corp2's mtpriority in place of the stored 1.
		HashMap groups = new MtDAO().select(con, "9");

		assertEquals(2, groups.size());
		MtBean[] corp1 = (MtBean[]) groups.get("corp1");
		MtBean[] corp2 = (MtBean[]) groups.get("corp2");
		assertEquals(2, corp1.length);
		assertEquals(1, corp2.length);
		assertEquals("21", corp1[0].getNetworktype() + corp1[1].getNetworktype());
		assertEquals("3", corp2[0].getMsgid());
		assertEquals("13800000003", corp2[0].getRecmobile());
		assertEquals("22", corp2[0].getNetworktype());
		assertEquals("9", corp2[0].getMtpriority());
		// Afterwards all four rows have status 2: the three selected and the one that already had
		// it.
		assertEquals("[2, 2, 2, 2]", column("select status from tmp_si_sms_mt order by msgseqno").toString());
	}

	@Test
	public void selectTmpSiSmsReturnsPendingMtAndMarksThem() throws Exception {
		Statement st = con.createStatement();
		// Row 5 leaves status, mtpriority and networktype unset, and is still expected among the
		// pending rows, giving four beans.
		st.execute("insert into tmp_si_sms_mt (msgseqno, srcnumber, mobile, msgcontent) values (5, '10657', '13800000005', 'e')");
		st.close();

		MtBean[] beans = new MtDAO().selectTmpSiSms(con);

		assertEquals(4, beans.length);
		assertEquals("10657", beans[0].getSendmobile());
		assertEquals("1", beans[0].getMtpriority());
		// Each bean carries the size of the batch, 4 here.
		assertEquals(4, beans[0].getNumber());
		// Row 5 has no mtpriority, and its bean must give an empty string rather than null.
		assertEquals("", beans[3].getMtpriority());
		assertEquals("[2, 2, 2, 2, 2]", column("select status from tmp_si_sms_mt order by msgseqno").toString());
	}

	@Test
	public void delSiMtByidLogsThenDeletesTheRows() throws Exception {
		MtBean one = new MtBean();
		one.setMsgid("1");
		MtBean three = new MtBean();
		three.setMsgid("3");

		// A null entry sits between the two beans; rows 1 and 3 must still be moved.
		MtDAO.delSiMtByid(con, new MtBean[] { one, null, three });

		String day = DateUtil.getDay();
		// The log table uses only the second digit of the two-digit day, so the 05th gives
		// log_si_sms_mt5; rows 1 and 3 land there, and 2 and 4 stay behind.
		assertEquals("[1, 3]", column("select msgseqno from log_si_sms_mt" + day.substring(1) + " order by msgseqno").toString());
		assertEquals("[2, 4]", column("select msgseqno from tmp_si_sms_mt order by msgseqno").toString());
	}

	@Test
	public void updateSendMtStatusRollsBackAndReportsAFailedBatch() throws Exception {
		// The send detail table takes the full two-digit day, unlike the log tables.
		String table = "sms_mt_send_detail" + DateUtil.getDay();
		Statement st = con.createStatement();
		// H2's system_range(1, 501) inserts mt_send_id 1 to 501, one for each report.
		st.execute("insert into " + table + " (mt_send_id) select x from system_range(1, 501)");
		st.close();
		MtRepBean[] reports = new MtRepBean[501];
		for (int i = 0; i < reports.length; i++) {
			reports[i] = new MtRepBean();
			reports[i].setSendmsgid(String.valueOf(i + 1));
			reports[i].setCxdxhz("0");
			// Reports 1 to 500 carry DELIVRD; report 501 carries an errorcode of 101 x characters,
			// which the test expects to fail its batch.
			reports[i].setErrorcode(i < 500 ? "DELIVRD" : new String(new char[101]).replace('\0', 'x'));
		}

		// The method must answer 1. Since count(errorcode) is 0, not even the 500 good rows kept
		// an errorcode: the whole batch was rolled back.
		assertEquals("1", new MtDAO().updateSendMtStatus(reports, con));
		assertEquals("[0]", column("select count(errorcode) from " + table).toString());
	}
}
