/*
 * Carries one status report for a mobile-terminated message and converts arrays of reports to and
 * from XML with dom4j. objToXml writes an MTSTATEINFO document with a HEAD of send time and count
 * and one MTSTATEORATION per report. xmlToObj reads that shape back and gives every bean the
 * HEAD's TIMESTAMP and NUMBER. mtRepXml builds an MTSTATEINFORSP reply that echoes each MSGID with
 * one shared result code and message. All three serializers use getXml and read only their
 * arguments.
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
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class MtRepBean {
	/**
	 * The logger is an instance field, so every bean built by xmlToObj looks up its own reference.
	 */
	private Log LOG = LogFactory.getLog(MtRepBean.class);
	private String timestamp;
	private int number;
	private String msgid;
	private String sendmsgid;
	private String cxdxhz;
	private String errorcode;
	private String rpttime;
	private String mtsendtime;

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

	public String getSendmsgid() {
		return sendmsgid;
	}

	public void setSendmsgid(String sendmsgid) {
		this.sendmsgid = sendmsgid;
	}

	public String getCxdxhz() {
		return cxdxhz;
	}

	public void setCxdxhz(String cxdxhz) {
		this.cxdxhz = cxdxhz;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getRpttime() {
		return rpttime;
	}

	public void setRpttime(String rpttime) {
		this.rpttime = rpttime;
	}

	public String getMtsendtime() {
		return mtsendtime;
	}

	public void setMtsendtime(String mtsendtime) {
		this.mtsendtime = mtsendtime;
	}

	public String objToXml(MtRepBean[] mtRepBeans) {
		String xml = "";
		try {
			Document dom = DocumentHelper.createDocument();
			Element MTSTATEINFO = dom.addElement("MTSTATEINFO");
			Element head = MTSTATEINFO.addElement("HEAD");
			// TIMESTAMP is epoch milliseconds at serialization; the beans' own timestamp fields
			// are never written.
			head.addElement("TIMESTAMP").setText(System.currentTimeMillis() + "");
			// NUMBER is the array length; a null array throws here and "" is returned.
			head.addElement("NUMBER").setText(mtRepBeans.length + "");
			Element body = MTSTATEINFO.addElement("BODY");
			for (MtRepBean bean : mtRepBeans) {
				Element mt = body.addElement("MTSTATEORATION");
				mt.addElement("MSGID").addText(bean.getMsgid());
				mt.addElement("SENDMSGID").addText(bean.getSendmsgid());
				mt.addElement("CXDXHZ").addText(bean.getCxdxhz());
				mt.addElement("ERRORCODE").addText(bean.getErrorcode());
				mt.addElement("RPTTIME").addText(bean.getRpttime());
				mt.addElement("MTSENDTIME").addText(bean.getMtsendtime());
			}
			xml = getXml(dom);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return xml;
	}

	public MtRepBean[] xmlToObj(String xml) {
		// Stays null if reading fails before the array exists; a failure inside the loop returns
		// the array with its later slots null.
		MtRepBean[] mtRepBeans = null;
		try {
			// external entities are not resolved
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document dom = reader.read(new StringReader(xml));
			Element MTSTATEINFO = dom.getRootElement();
			Element head = MTSTATEINFO.element("HEAD");
			// NUMBER is read before TIMESTAMP, so a missing or non-integer count throws first and
			// the method returns null.
			int num = Integer.parseInt(head.elementText("NUMBER"));
			String time = head.elementText("TIMESTAMP");
			Element body = MTSTATEINFO.element("BODY");
			List list = body.elements("MTSTATEORATION");
			// Sized by the MTSTATEORATION rows present, not by NUMBER: a header of 2 over one row
			// gives one bean whose number is 2.
			mtRepBeans = new MtRepBean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				Element mt = (Element) list.get(i);
				MtRepBean mtRepBean = new MtRepBean();
				mtRepBean.setCxdxhz(mt.elementText("CXDXHZ"));
				mtRepBean.setErrorcode(mt.elementText("ERRORCODE"));
				mtRepBean.setMsgid(mt.elementText("MSGID"));
				mtRepBean.setMtsendtime(mt.elementText("MTSENDTIME"));
				mtRepBean.setNumber(num);
				mtRepBean.setRpttime(mt.elementText("RPTTIME"));
				mtRepBean.setSendmsgid(mt.elementText("SENDMSGID"));
				mtRepBean.setTimestamp(time);
				mtRepBeans[i] = mtRepBean;
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			LOG.error("DocumentException:" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return mtRepBeans;
	}

	private String getXml(Document dom) throws Exception {
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("utf-8");
		// Newlines off and untrimmed text keep values such as error messages exactly as set; the
		// encoding only names utf-8 in the declaration.
		format.setNewlines(false);
		format.setTrimText(false);
		
		StringWriter sw = new StringWriter();
		XMLWriter xmlWrite = new XMLWriter(sw, format);
		xmlWrite.write(dom);
		xmlWrite.flush();
		xmlWrite.close();
		return sw.getBuffer().toString();
	}
	
	public String mtRepXml(MtRepBean[] mtRepBeans, String msg, String rcode) {
		String xml = "";
		try {
			// Logging the length first means a null array throws here and "" is returned.
			LOG.info("mtRepSize:" + mtRepBeans.length);
			Document dom = DocumentHelper.createDocument();
			Element MTSTATEINFORSP = dom.addElement("MTSTATEINFORSP");
			Element head = MTSTATEINFORSP.addElement("HEAD");
			// The reply uses a 14-digit local year-to-second timestamp, unlike the epoch
			// milliseconds of objToXml, and its HEAD has no NUMBER.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = format.format(new Date());
			head.addElement("TIMESTAMP").setText(date);
			Element body = MTSTATEINFORSP.addElement("BODY");
			for (MtRepBean bean : mtRepBeans) {
				Element mt = body.addElement("MTSTATEORATION");
				mt.addElement("MSGID").addText(bean.getMsgid());
				// Every row carries the same code and message; only MSGID comes from each bean.
				mt.addElement("RESULTCODE").addText(rcode);
				mt.addElement("RESULTMSG").addText(msg);
			}
			xml = getXml(dom);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return xml;
	}

	/**
	 * Round-trip demo that serializes two reports, prints the XML, parses it back and prints each
	 * error code.
	 */
	public static void main(String[] args) {
		MtRepBean[] mts = new MtRepBean[2];
		MtRepBean mt1 = new MtRepBean();
		mt1.setCxdxhz("1");
		mt1.setErrorcode("编码错误");
		mt1.setMsgid("122");
		mt1.setMtsendtime(System.currentTimeMillis() + "");
		mt1.setNumber(2);
		mt1.setRpttime(System.currentTimeMillis() + "");
		mt1.setSendmsgid("132");
		mt1.setTimestamp(System.currentTimeMillis() + "");
		mts[0] = mt1;
		MtRepBean mt2 = new MtRepBean();
		mt2.setCxdxhz("1");
		mt2.setErrorcode("成功");
		mt2.setMsgid("122");
		mt2.setMtsendtime(System.currentTimeMillis() + "");
		mt2.setNumber(2);
		mt2.setRpttime(System.currentTimeMillis() + "");
		mt2.setSendmsgid("132");
		mt2.setTimestamp(System.currentTimeMillis() + "");
		mts[1] = mt2;
		// mt1 acts only as the converter and is also the first element of the array it converts.
		String xml = mt1.objToXml(mts);
		System.out.println(xml);
		MtRepBean[] mtRepBeans = mt1.xmlToObj(xml);
		for(MtRepBean b:mtRepBeans){
			System.out.println(b.getErrorcode());
		}
	}
}
