/*
 * Exchanges SMS with a remote sync web service whose address comes from SIConstant, and stores the
 * outcome through the DAOs on a connection supplied by the caller. syncMo pulls incoming messages
 * and inserts each one. syncMt sends queued outgoing messages and deletes those the service
 * accepted. Both rethrow any failure as a plain Exception that carries only the message.
 */
package si;

import java.io.StringReader;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import si.cybevel.bean.MtBean;
import si.cybevel.dao.MoDAO;
import si.cybevel.dao.MtDAO;

import util.SIConstant;

import xxt.protocol.obj.v1_0.common.MoBean;
import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncService;
import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncServiceServiceLocator;

public class LnXxtSyncSmsClient
{
	/*****
	 * 日志
	 * *******************************************************************/
	private static Logger LOG = Logger.getLogger(LnXxtSyncSmsClient.class);

	/**
	 * 同步上行短信
	 * 
	 * @return
	 * @throws Exception
	 */
	public static MoBean[] syncMo(Connection con) throws Exception
	{
		URL url = null;
		String result = "";
		MoBean[] moBean = null;
		try
		{
			url = new URL(SIConstant.getConstant().si_url);

			XxtSISyncServiceServiceLocator locat = new XxtSISyncServiceServiceLocator();
			XxtSISyncService service = locat.getXxtSISyncService(url);

			// Requests pending messages with an empty argument; xmlToObj turns the XML reply into
			// beans, which are copied field by field into the protocol MoBean type that is
			// returned.
			result = service.syncMo("");
			si.cybevel.bean.MoBean[] mos = new si.cybevel.bean.MoBean().xmlToObj(result);
			moBean = new MoBean[mos.length];
			for (int i = 0; i < mos.length; i++)
			{
				moBean[i] = new MoBean(mos[i].getMsgid(), mos[i].getSendmobile(), mos[i].getRecmobile(), mos[i].getContent());
			}

			if (moBean != null && moBean.length > 0)
			{
				MoDAO moDao = new MoDAO();
				for (MoBean bean : moBean)
				{
					if (bean != null)
					{
						LOG.info("mo-->destnumber:" + bean.getDestNumber()
								+ "-->mobile:" + bean.getMobile() + "-->msg:"
								+ bean.getMsg() + "-->msgId:" + bean.getMsgId());
						// Inserts one row per non-null message. A failing insert stops the loop
						// and reaches the catch below, and this method does not undo the earlier
						// inserts.
						moDao.insert(con, bean);
					}
				}
			}

		}
		catch (Exception e)
		{
			LOG.error("Exception:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
		return moBean;
	}

	/**
	 * 同步下行短信
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String syncMt(MtBean[] mt, Connection con) throws Exception
	{
		// Stays "1" when the array is null or empty, and in that case no service call is made.
		String result = "1";
		if (mt != null && mt.length > 0)
		{
			URL url = null;
			try
			{
				url = new URL(SIConstant.getConstant().si_url);
				XxtSISyncServiceServiceLocator locat = new XxtSISyncServiceServiceLocator();
				XxtSISyncService service = locat.getXxtSISyncService(url);
				MtBean mtBean = new MtBean();
				result = service.syncMt(mtBean.objXml(mt));
				LOG.info("同步MT返回结果" + result);
				// The reply is parsed twice: the text of the root's BODY child is itself an XML
				// document whose root holds the MTORATION entries.
				Document dom = parseXml(result);
				Element MTINFORSP = dom.getRootElement();
				Element body = MTINFORSP.element("BODY");
				String bodyxml = body.getText();
				Document tdom = parseXml(bodyxml);
				List valueList = new ArrayList();
				Element tbody = tdom.getRootElement();
				List list = tbody.elements("MTORATION");
				for (int i = 0; i < list.size(); i++)
				{
					Element rep = (Element) list.get(i);
					// Only entries whose trimmed RESULTCODE is 0 are collected. For codes 0, 5, 0,
					// two MSGIDs go to deleteTmpSiSms and the middle message is left alone. A
					// missing RESULTCODE makes the call fail.
					if (rep.elementText("RESULTCODE").trim().equals("0"))
					{
						valueList.add(rep.elementText("MSGID").trim());
					}
				}

				// 同步完成之后，删除前置已推送成功的下行 短信
				MtDAO mtDao = new MtDAO();
				mtDao.deleteTmpSiSms(valueList, con);

			}
			catch (Exception e)
			{
				LOG.error("RemoteException:" + e.getMessage());
				throw new Exception(e.getMessage());
			}
			finally
			{
				if (mt != null && mt.length > 0)
				{
					for (MtBean m : mt)
					{
						// result is still "1" here if the service call failed; otherwise it is the
						// raw reply.
						LOG.info("si-->mt-->result:" + result + "_sendMobile:"
								+ m.getSendmobile() + "_srcNumber"
								+ m.getRecmobile() + "_context:"
								+ m.getContent() + "_MsgSeqno" + m.getMsgid());
					}
				}
				else
				{
					LOG.info("si-->mt-->result:" + result + "_无短信下行数据.");
				}
			}
		}
		return result;
	}

	// 解析XML，不加载外部实体
	private static Document parseXml(String text) throws Exception
	{
		// With external general and parameter entities and external DTD loading turned off,
		// nothing the reply references is fetched.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}
}
