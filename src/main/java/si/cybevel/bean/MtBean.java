/*
 * Carries one mobile-terminated message record and converts arrays of such records to and from XML
 * with dom4j. objXml writes an MTINFO document with a HEAD of send time and count and one
 * MTORATION per record in BODY. xmlToObj reads that shape back and copies the HEAD values into
 * every bean. mtRepXml builds an MTINFORSP reply whose BODY holds a second serialized document as
 * text. All serializers go through getXml and read only their arguments, never the instance's own
 * fields.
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

public class MtBean {
	private static Log LOG = LogFactory.getLog(MtBean.class);
	/**
	 * timestamp and number come only from the HEAD during xmlToObj; objXml writes its HEAD from
	 * the clock and the array length instead.
	 */
	private String timestamp;
	private int number;
	private String msgid;
	private String sendmobile;
	private String recmobile;
	private String content;
	private String mtpriority;
	private String networktype;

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

	public String getMtpriority() {
		return mtpriority;
	}

	public void setMtpriority(String mtpriority) {
		this.mtpriority = mtpriority;
	}

	public String getNetworktype() {
		return networktype;
	}

	public void setNetworktype(String networktype) {
		this.networktype = networktype;
	}

	public String objXml(MtBean[] mtBeans) {
		String xml = "";
		try {
			Document dom = DocumentHelper.createDocument();
			Element MTINFO = dom.addElement("MTINFO");
			Element HEAD = MTINFO.addElement("HEAD");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			// The request timestamp is a 14-digit local year-to-second string, while mtRepXml uses
			// epoch milliseconds.
			String date = format.format(new Date());
			HEAD.addElement("TIMESTAMP").addText(date);
			// NUMBER is the array length; a null array throws here and the method returns "".
			HEAD.addElement("NUMBER").addText(mtBeans.length + "");
			Element body = MTINFO.addElement("BODY");
			for (MtBean bean : mtBeans) {
				Element MTORATION = body.addElement("MTORATION");
				MTORATION.addElement("MSGID").addText(bean.getMsgid());
				MTORATION.addElement("SENDMOBILE").addText(bean.getSendmobile());
				MTORATION.addElement("RECMOBILE").addText(bean.getRecmobile());
				MTORATION.addElement("CONTENT").addText(bean.getContent());
				MTORATION.addElement("MTPRIORITY").addText(bean.getMtpriority());
				MTORATION.addElement("NETWORKTYPE").addText(bean.getNetworktype());
			}
			xml = getXml(dom);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return xml;
	}

	public MtBean[] xmlToObj(String xml) {
		// Stays null when parsing or the HEAD read fails; a failure partway through the rows
		// returns the array with its unfilled slots null.
		MtBean[] mtBeans = null;
		try {
			// external entities are not resolved
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document dom = reader.read(new StringReader(xml));
			Element MTINFO = dom.getRootElement();
			Element head = MTINFO.element("HEAD");
			String timestamp = head.elementText("TIMESTAMP");
			Element number = head.element("NUMBER");
			// A missing NUMBER element or a non-integer value throws before the array is created,
			// so null is returned.
			int num = Integer.parseInt(number.getText());
			Element body = MTINFO.element("BODY");
			List list = body.elements("MTORATION");
			// Sized by the MTORATION rows present, not by NUMBER, so a header of 5 over two rows
			// gives two beans, each with number 5.
			mtBeans = new MtBean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				Element mt = (Element) list.get(i);
				MtBean mtBean = new MtBean();
				mtBean.setContent(mt.elementText("CONTENT"));
				mtBean.setMsgid(mt.elementText("MSGID"));
				mtBean.setMtpriority(mt.elementText("MTPRIORITY"));
				mtBean.setNetworktype(mt.elementText("NETWORKTYPE"));
				mtBean.setNumber(num);
				mtBean.setRecmobile(mt.elementText("RECMOBILE"));
				mtBean.setSendmobile(mt.elementText("SENDMOBILE"));
				mtBean.setTimestamp(timestamp);
				mtBeans[i] = mtBean;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return mtBeans;
	}

	public String mtRepXml(MtBean[] mtRepBeans, String msg, String rcode) {
		String xml = "";
		try {
			// Reading the length first means a null array fails here and the method returns "".
			LOG.info("mtRepSize:" + mtRepBeans.length);
			
			Document dom = DocumentHelper.createDocument();
			Element MTINFORSP = dom.addElement("MTINFORSP");
			Element head = MTINFORSP.addElement("HEAD");
			head.addElement("TIMESTAMP").setText(System.currentTimeMillis() + "");
			Element body = MTINFORSP.addElement("BODY");
			// the body is sent as escaped text of a separate document
			Document tdom = DocumentHelper.createDocument();
			Element tbody = tdom.addElement("BODY");
			for (MtBean bean : mtRepBeans) {
				Element mt = tbody.addElement("MTORATION");
				mt.addElement("MSGID").addText(bean.getMsgid());
				mt.addElement("RESULTCODE").addText(rcode);
				mt.addElement("RESULTMSG").addText(msg);
			}
			// The inner document is serialized first and set as plain text, so its markup,
			// including its own XML declaration, is written escaped inside the outer BODY; a
			// reader must parse that text as a separate document.
			body.setText(getXml(tdom));
			// The outer document is serialized only after the BODY text is set; swapping these two
			// steps would leave BODY empty.
			xml = getXml(dom);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:" + e.getMessage());
		}
		return xml;
	}

	private String getXml(Document dom) throws Exception {
		// Newlines are off and text stays untrimmed; since output goes to a StringWriter, the
		// encoding only names utf-8 in the declaration.
		OutputFormat format = OutputFormat.createPrettyPrint();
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
	
	/**
	 * Serialization demo that builds two records and prints their MTINFO XML; nothing is parsed
	 * back.
	 */
	public static void main(String[] args) {
		MtBean[] mtBeans = new MtBean[2];
		MtBean mt1 = new MtBean();
		mt1.setContent("测试");
		mt1.setMsgid(System.currentTimeMillis() + "");
		mt1.setMtpriority("1");
		mt1.setNetworktype("124");
		mt1.setRecmobile("13800000002");
		mt1.setSendmobile("13800000001");
		mt1.setTimestamp(System.currentTimeMillis() + "");
		mtBeans[0] = mt1;
		MtBean mt2 = new MtBean();
		mt2.setContent("成功");
		mt2.setMsgid(System.currentTimeMillis() + "");
		mt2.setMtpriority("1");
		mt2.setNetworktype("124");
		mt2.setRecmobile("13800000003");
		mt2.setSendmobile("13800000004");
		mt2.setTimestamp(System.currentTimeMillis() + "");
		mtBeans[1] = mt2;

		// mt1 serves only as the converter; its fields appear in the output only because it is
		// also the first array element.
		String xml = mt1.objXml(mtBeans);
		System.out.println(xml);
	}
}
