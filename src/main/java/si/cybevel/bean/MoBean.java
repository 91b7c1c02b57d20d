/*
 * Carries one mobile-originated message record and converts arrays of such records to and from XML
 * with dom4j. objToxml writes a MOINFO document whose HEAD holds a send time and the record count
 * and whose BODY holds one MOORATION per record. xmlToObj reads that shape back and copies the
 * shared HEAD values into every bean. moRepXml builds a MOINFORSP reply that echoes each MSGID
 * with one result code and message. All three serializers share getXml and read only their
 * arguments, so any instance can act as the converter.
 */
package si.cybevel.bean;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class MoBean {
	private static Log LOG = LogFactory.getLog(MoBean.class);
	
	/**
	 * timestamp and number are filled only by xmlToObj from the HEAD; objToxml never reads them
	 * from the beans it writes.
	 */
	private String timestamp;
	private int number;
	private String msgid;
	private String sendmobile;

	private String recmobile;
	private String content;
	private String sendtime;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getSendmobile() {
		return sendmobile;
	}

	public void setSendmobile(String sendmobile) {
		this.sendmobile = sendmobile;
	}

	public String getRecmobile() {
		return recmobile;
	}

	public void setRecmobile(String recmobile) {
		this.recmobile = recmobile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * 
	 * 中文名称: mo对象转xml.
	 * 
	 * @param moBean
	 *            mo bean
	 * @return xml
	 */
	public String objToxml(MoBean[] moBean) {
		// Stays empty when building fails, for example when a null array throws on its length, so
		// callers get "" instead of an exception.
		String xml = ""; // xml语句
		try {
			Document docum = DocumentHelper.createDocument();

			Element moinfo = docum.addElement("MOINFO");
			Element head = moinfo.addElement("HEAD");
			Element TIMESTAMP = head.addElement("TIMESTAMP");
			// TIMESTAMP is the current time in epoch milliseconds, taken at serialization rather
			// than from any bean's timestamp field.
			TIMESTAMP.setText(System.currentTimeMillis() + "");
			Element number = head.addElement("NUMBER");
			// NUMBER is the array length, so two beans give "2".
			number.setText(moBean.length + "");
			Element body = moinfo.addElement("BODY");
			for (MoBean bean : moBean) {
				Element MOORATION = body.addElement("MOORATION");
				Element msgid = MOORATION.addElement("MSGID");
				msgid.addText(bean.getMsgid());
				Element SENDMOBILE = MOORATION.addElement("SENDMOBILE");
				SENDMOBILE.addText(bean.getSendmobile());
				Element RECMOBILE = MOORATION.addElement("RECMOBILE");
				RECMOBILE.addText(bean.getRecmobile());
				Element CONTENT = MOORATION.addElement("CONTENT");
				CONTENT.addText(bean.getContent());
				Element SENDTIME = MOORATION.addElement("SENDTIME");
				SENDTIME.addText(bean.getSendtime());
			}
			xml = getXml(docum);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return xml;
	}

	/**
	 * 
	 * 中文名称: xml解析成对象.
	 */
	public MoBean[] xmlToObj(String xml) {
		// Remains null if parsing or the HEAD read fails before the array is made; a failure
		// inside the loop returns the array with its later slots null.
		MoBean[] moBeans = null;
		try {
			// 解析结果集; external entities are not resolved
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document dom = reader.read(new StringReader(xml));
			Element moinfo = dom.getRootElement();
			Element body = moinfo.element("BODY");
			Element head = moinfo.element("HEAD");
			String timestamp = head.elementText("TIMESTAMP");
			// A NUMBER that is missing or not an integer throws here, before the array exists, so
			// the method returns null.
			int number = Integer.parseInt(head.elementText("NUMBER"));

			List list = body.elements("MOORATION");

			// The array is sized by the MOORATION elements actually present, not by NUMBER: a
			// header of 2 over three rows yields three beans, each with number 2.
			moBeans = new MoBean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				Element moor = (Element) list.get(i);
				MoBean moBean = new MoBean();
				moBean.setTimestamp(timestamp);
				moBean.setNumber(number);
				moBean.setContent(moor.elementText("CONTENT"));
				moBean.setMsgid(moor.elementText("MSGID"));
				moBean.setRecmobile(moor.elementText("RECMOBILE"));
				moBean.setSendmobile(moor.elementText("SENDMOBILE"));
				moBean.setSendtime(moor.elementText("SENDTIME"));
				moBeans[i] = moBean;
			}

		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return moBeans;
	}

	private String getXml(Document dom) throws Exception {
		// Newlines are switched off and text is left untrimmed, so a leading space such as the one
		// in " 试" survives a round trip.
		OutputFormat format = OutputFormat.createPrettyPrint();
		// Output goes to a StringWriter, so the encoding only names utf-8 in the XML declaration.
		format.setEncoding("utf-8");
		format.setNewlines(false);
		format.setTrimText(false);

		StringWriter sw = new StringWriter();
		XMLWriter xmlWrite = new XMLWriter(sw, format);
		xmlWrite.write(dom);
		xmlWrite.flush();
		xmlWrite.close();
		return sw.getBuffer().toString();
	}

	public String moRepXml(MoBean[] moBeans, String msg, String resultCode) {
		String result = "";
		try {
			Document dom = DocumentHelper.createDocument();
			Element MOINFORSP = dom.addElement("MOINFORSP");
			Element HEAD = MOINFORSP.addElement("HEAD");
			// Unlike objToxml, the reply uses a 14-digit local year-to-second timestamp, and its
			// HEAD carries no NUMBER.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = format.format(new Date());
			HEAD.addElement("TIMESTAMP").setText(date);
			Element BODY = MOINFORSP.addElement("BODY");
			for (MoBean bean : moBeans) {
				Element mo = BODY.addElement("MOORATION");
				Element msgid = mo.addElement("MSGID");
				msgid.addText(bean.getMsgid());
				Element res = mo.addElement("RESULTCODE");
				// Every row gets the same result code and message; only MSGID comes from each
				// bean.
				res.addText(resultCode);
				Element resMsg = mo.addElement("RESULTMSG");
				resMsg.addText(msg);
			}
			result = getXml(dom);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return result;
	}

	/**
	 * Round-trip demo that builds two beans, serializes them, parses the text back and prints each
	 * content and sending number.
	 */
	public static void main(String[] args) {
		MoBean[] moBeans = new MoBean[2];
		MoBean moBean = new MoBean();
		moBean.setContent(" 试");
		moBean.setMsgid(System.currentTimeMillis() + "");
		// The number and timestamp set here never reach the XML, because objToxml builds the HEAD
		// from the clock and the array length.
		moBean.setNumber(2);
		moBean.setRecmobile("13800000001");
		moBean.setSendmobile("13800000002");
		moBean.setSendtime(System.currentTimeMillis() + "");
		moBean.setTimestamp(System.currentTimeMillis() + "");
		moBeans[0] = moBean;
		MoBean moBean1 = new MoBean();
		moBean1.setContent("成功");
		moBean1.setMsgid(System.currentTimeMillis() + "");
		moBean1.setNumber(2);
		moBean1.setRecmobile("13800000001");
		moBean1.setSendmobile("13800000002");
		moBean1.setSendtime(System.currentTimeMillis() + "");
		moBean1.setTimestamp(System.currentTimeMillis() + "");
		moBeans[1] = moBean1;
		MoBean bean = new MoBean();

		String xml = bean.objToxml(moBeans);
		System.out.println(xml);
		MoBean[] beans = bean.xmlToObj(xml);
		for (MoBean moBean2 : beans) {
			System.out.println(moBean2.getContent());
			System.out.println(moBean2.getSendmobile());

		}
	}
}
