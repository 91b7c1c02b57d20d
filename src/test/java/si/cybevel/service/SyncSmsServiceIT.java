/*
 * Checks the service's XML replies and the rows it writes to the shared H2 database named by
 * h2.url. Requests are serialized by the beans' own XML writers, and replies are parsed with
 * dom4j. A per-instance id keys each test's rows, and queryOne looks them up by that id.
 */
package si.cybevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import si.cybevel.bean.MoBean;
import si.cybevel.bean.MtBean;
import si.cybevel.bean.MtRepBean;
import util.DateUtil;
import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncService;
import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncServiceServiceLocator;

/** The three SOAP operations of the running webapp, through the project's own Locator. */
public class SyncSmsServiceIT {

	private XxtSISyncService service;
	private Connection con;
	/**
	 * nanoTime modulo 100000000 keeps the last eight digits, so 123456789012 gives 56789012. JUnit
	 * creates a new instance per test, so each test draws its own id.
	 */
	private String id = String.valueOf(System.nanoTime() % 100000000L);

	@Before
	public void connect() throws Exception {
		service = new XxtSISyncServiceServiceLocator().getXxtSISyncService();
		// The same database the deployed service writes to, opened so the tests can check its
		// rows.
		con = DriverManager.getConnection(System.getProperty("h2.url"), "sa", "");
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	private static Element parse(String xml) throws Exception {
		Document dom = new SAXReader().read(new StringReader(xml));
		return dom.getRootElement();
	}

	/**
	 * Binds id to the single placeholder and returns the first row's two columns joined by "|", or
	 * null when no row matches.
	 */
	private String queryOne(String sql) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		ps.setString(1, id);
		ResultSet rs = ps.executeQuery();
		String value = rs.next() ? rs.getString(1) + "|" + rs.getString(2) : null;
		ps.close();
		return value;
	}

	private MoBean mo(String content) {
		MoBean mo = new MoBean();
		mo.setMsgid("1");
		// Using id as the sender mobile lets queryOne find this test's row by sender_mobile.
		mo.setSendmobile(id);
		mo.setRecmobile("1065800001");
		mo.setContent(content);
		mo.setSendtime("20261217080000");
		return mo;
	}

	@Test
	public void syncMoStoresTheMoAndReplies() throws Exception {
		MoBean mo = mo("请回电");

		// The MO is written with MoBean.objToxml; the reply string is parsed back to its root
		// element.
		Element reply = parse(service.syncMo(mo.objToxml(new MoBean[] { mo })));

		assertEquals("MOINFORSP", reply.getName());
		assertEquals("0", reply.element("BODY").element("MOORATION").elementText("RESULTCODE"));
		// The row stored for this sender must hold the destination number and the content exactly
		// as sent.
		assertEquals("1065800001|请回电", queryOne("select receiver_biz_code, content from tmp_sms_receiver where sender_mobile=?"));
	}

	@Test
	public void syncMoAnswersOneWhenTheInsertFails() throws Exception {
		// 1001 x characters, which the test expects to make the insert fail: the reply must carry
		// RESULTCODE 1, and no row may be stored.
		MoBean mo = mo(new String(new char[1001]).replace('\0', 'x'));

		Element reply = parse(service.syncMo(mo.objToxml(new MoBean[] { mo })));

		assertEquals("1", reply.element("BODY").element("MOORATION").elementText("RESULTCODE"));
		assertNull(queryOne("select receiver_biz_code, content from tmp_sms_receiver where sender_mobile=?"));
	}

	@Test
	public void syncMtRepliesAnEscapedMtorationDocument() throws Exception {
		MtBean mt = new MtBean();
		mt.setMsgid(id);
		mt.setSendmobile("10657");
		mt.setRecmobile("13800000001");
		mt.setContent("测试");
		mt.setMtpriority("1");
		mt.setNetworktype("2");

		// MtBean writes its request with objXml, whereas MoBean uses objToxml.
		Element reply = parse(service.syncMt(mt.objXml(new MtBean[] { mt })));

		assertEquals("MTINFORSP", reply.getName());
		// Unlike the MO reply, BODY here holds the MTORATION document as escaped text, so that
		// text is parsed a second time.
		Element rep = parse(reply.elementText("BODY")).element("MTORATION");
		assertEquals(id, rep.elementText("MSGID"));
		assertEquals("0", rep.elementText("RESULTCODE"));
	}

	@Test
	public void syncResponseRptUpdatesTodaysSendDetail() throws Exception {
		// Today's send detail table, named with the two-digit day, gets a row keyed by id for the
		// report to update.
		String table = "sms_mt_send_detail" + DateUtil.getDay();
		PreparedStatement ps = con.prepareStatement("insert into " + table + " (mt_send_id) values (?)");
		ps.setString(1, id);
		ps.executeUpdate();
		ps.close();
		MtRepBean rpt = new MtRepBean();
		// The msgid, 7 followed by id, must be echoed in the reply; the sendmsgid, id itself,
		// names the row expected to change.
		rpt.setMsgid("7" + id);
		rpt.setSendmsgid(id);
		rpt.setCxdxhz("0");
		rpt.setErrorcode("DELIVRD");
		rpt.setRpttime("20261217080100");
		rpt.setMtsendtime("20261217080000");

		Element reply = parse(service.syncResponseRpt(rpt.objToXml(new MtRepBean[] { rpt })));

		assertEquals("MTSTATEINFORSP", reply.getName());
		assertEquals("0", reply.element("BODY").element("MTSTATEORATION").elementText("RESULTCODE"));
		assertEquals("7" + id, reply.element("BODY").element("MTSTATEORATION").elementText("MSGID"));
		// After the report, the row must hold DELIVRD as errorcode and 0 as ismg_status.
		assertEquals("DELIVRD|0", queryOne("select errorcode, ismg_status from " + table + " where mt_send_id=?"));
	}

	@Test
	public void unreadableDocumentsAreRefused() {
		// Each operation gets a document without HEAD, and each refusal must reach this client as
		// a RemoteException from the Axis stub.
		assertThrows(RemoteException.class, () -> service.syncMt("<MTINFO><BODY/></MTINFO>"));
		assertThrows(RemoteException.class, () -> service.syncMo("<MOINFO><BODY/></MOINFO>"));
		assertThrows(RemoteException.class, () -> service.syncResponseRpt("<MTSTATEINFO><BODY/></MTSTATEINFO>"));
	}
}
