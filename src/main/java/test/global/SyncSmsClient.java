/*
 * Builds one MtBean with fixed test values and a fresh timestamp, serializes the one-element array
 * with objXml, and sends it to syncMt at the endpoint built from si_url through the generated
 * service locator. The timestamp, the serialized request and the reply go to standard output. Any
 * exception is printed and main ends.
 */
package test.global;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import si.cybevel.bean.MtBean;

import util.SIConstant;

import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncService;
import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncServiceServiceLocator;

/**
 * Manual client that sends one MT message to the si_url setting and prints the reply.
 */
public class SyncSmsClient {

	public static void main(String[] args) {
		
		
		URL url=null;
		// If si_url was not read from the properties file it is null, the URL constructor throws,
		// and the catch prints the error.
		String url_str=SIConstant.getConstant().si_url;
		try {
			url=new URL(url_str);
			XxtSISyncServiceServiceLocator locat=new XxtSISyncServiceServiceLocator();
			XxtSISyncService service=locat.getXxtSISyncService(url);
			MtBean[] beans=new MtBean[1];
			MtBean bean1=new MtBean();
			bean1.setContent("天津SI测试");
			// This gives fourteen digits, year down to seconds, in the local time zone.
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
			String date=format.format(new Date());
			System.out.println(date);
			bean1.setMsgid("456");
			bean1.setMtpriority("1");
			bean1.setNetworktype("12");
			bean1.setRecmobile("13800000000");
			bean1.setSendmobile("13800000000");
			bean1.setTimestamp(date);
			beans[0]=bean1;
			
			System.out.println("rep:"+bean1.objXml(beans));
			
			String result=service.syncMt(bean1.objXml(beans));
			System.out.println("返回结果:"+result);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		
	}

}
