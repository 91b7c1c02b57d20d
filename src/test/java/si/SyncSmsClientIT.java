/*
 * Integration tests of the Ln and Tj SMS clients against a shared H2 database named by the h2.url
 * system property. Before each test, rows 801 and 802 of tmp_si_sms_mt are reset with status 2.
 * The syncMt tests check which of these rows get deleted and, for the Tj client, what is logged.
 * The syncMo test runs both clients against a local HTTP server from SiStandIn, temporarily
 * redirecting SIConstant's si_url to it.
 */
package si;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import si.cybevel.bean.MtBean;
import stubs.SiStandIn;
import util.DateUtil;
import util.SIConstant;
import xxt.protocol.obj.v1_0.common.MoBean;

/** The client calls: LnXxtSyncSmsClient.syncMt against this program's service, the rest against the SI stand-in. */
public class SyncSmsClientIT {

	private Connection con;
	private Statement st;

	@Before
	public void connect() throws Exception {
		con = DriverManager.getConnection(System.getProperty("h2.url"), "sa", "");
		st = con.createStatement();
		// Deleting 801 and 802 before inserting keeps the insert repeatable when a previous run
		// left them in the shared database.
		st.execute("delete from tmp_si_sms_mt where msgseqno in (801, 802)");
		st.execute("insert into tmp_si_sms_mt (msgseqno, srcnumber, mobile, msgcontent, status) values "
				+ "(801, '10657', '13800000001', 'a', 2), (802, '10657', '13800000002', 'b', 2)");
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	/**
	 * Joins column 1, plus column 2 after a space when the query selects more than one column,
	 * ending each row with a semicolon. For example, rows (801, success) and (802, failure) give
	 * "801 success;802 failure;", and no rows give an empty string.
	 */
	private String rows(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		ResultSet rs = st.executeQuery(sql);
		while (rs.next()) {
			sb.append(rs.getString(1)).append(rs.getMetaData().getColumnCount() > 1 ? " " + rs.getString(2) : "").append(';');
		}
		return sb.toString();
	}

	/**
	 * Builds an MT from 10657 with fixed content, priority 1 and network type 2. An empty
	 * recmobile makes the local server answer RESULTCODE 1 for it.
	 */
	private static MtBean mt(String msgid, String recmobile) {
		MtBean bean = new MtBean();
		bean.setMsgid(msgid);
		bean.setSendmobile("10657");
		bean.setRecmobile(recmobile);
		bean.setContent("作业已布置");
		bean.setMtpriority("1");
		bean.setNetworktype("2");
		return bean;
	}

	@Test
	public void lnSyncMtDeletesTheMessagesAnsweredZero() throws Exception {
		// Only 801 is sent. The reply must contain an MTINFORSP, and afterwards only 802 may
		// remain in tmp_si_sms_mt.
		String result = LnXxtSyncSmsClient.syncMt(new MtBean[] { mt("801", "13800000001") }, con);

		assertTrue(result.contains("<MTINFORSP>"));
		assertEquals("802;", rows("select msgseqno from tmp_si_sms_mt where msgseqno in (801, 802)"));
	}

	@Test
	public void tjSyncMtLogsSuccessesAndFailuresAndDeletesSuccesses() throws Exception {
		// The log table takes only the second digit of today's two-digit day, so the 17th gives
		// log_si_sms_mt7; the assertions below read the same table.
		String log = "log_si_sms_mt" + DateUtil.getDay().substring(1);
		st.execute("delete from " + log + " where msgseqno in (801, 802)");
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL; syncMt never reads the MO file.
		HttpServer si = SiStandIn.start(0, "stubs/mo.xml");
		try {
			TjXxtSyncSmsClient.syncMt(new MtBean[] { mt("801", "13800000001"), mt("802", "") }, con,
					"http://localhost:" + si.getAddress().getPort() + "/XxtSISyncService");
		} finally {
			si.stop(0);
		}

		// 801 has a mobile, so the server answers it 0 and it is logged as success and deleted.
		// 802 has an empty mobile, so it is answered 1, logged as failure and kept.
		assertEquals("801 success;802 failure;", rows("select msgseqno, cxdxhz from " + log + " where msgseqno in (801, 802) order by msgseqno"));
		assertEquals("802;", rows("select msgseqno from tmp_si_sms_mt where msgseqno in (801, 802)"));
	}

	@Test
	public void syncMoInsertsTheSiMosOnce() throws Exception {
		// Both clients go through the same check, each against a freshly started server and with
		// rows 9001 and 9002 removed first.
		checkSyncMo(() -> LnXxtSyncSmsClient.syncMo(con));
		checkSyncMo(() -> TjXxtSyncSmsClient.syncMo(con));
	}

	private void checkSyncMo(Callable<MoBean[]> syncMo) throws Exception {
		st.execute("delete from interface_mo_msg where seqnum in (9001, 9002)");
		HttpServer si = SiStandIn.start(0, "stubs/mo.xml");
		String url = SIConstant.getConstant().si_url;
		// si_url is a mutable field shared through SIConstant, so the old value is saved here and
		// restored in finally for other tests.
		SIConstant.getConstant().si_url = "http://localhost:" + si.getAddress().getPort() + "/XxtSISyncService";
		try {
			// The server hands out its MOs only once, so the first call must return both of them
			// and the second call none.
			MoBean[] first = syncMo.call();
			assertEquals(2, first.length);
			assertEquals("13800000011", first[0].getMobile());
			assertEquals("1065800001", first[0].getDestNumber());
			assertEquals(0, syncMo.call().length);
		} finally {
			SIConstant.getConstant().si_url = url;
			si.stop(0);
		}
		// Each of 9001 and 9002 must be stored exactly once, even though syncMo ran twice.
		assertEquals("9001 13800000011;9002 13800000012;",
				rows("select seqnum, srcnumber from interface_mo_msg where seqnum in (9001, 9002) order by seqnum"));
		ResultSet rs = st.executeQuery("select msgcontent, ismgmsgid from interface_mo_msg where seqnum = 9001");
		rs.next();
		// The stored content is compared byte for byte with the UTF-8 encoding of the expected
		// text.
		assertArrayEquals("收到，谢谢老师".getBytes("UTF-8"), rs.getBytes(1));
		// Only the length of ismgmsgid is checked: it must be 16 characters.
		assertEquals(16, rs.getString(2).length());
	}
}
