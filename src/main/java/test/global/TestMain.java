/*
 * Sends a hand-written MTINFO document to syncMt and prints the reply. The document has a HEAD
 * with a timestamp and a count and a BODY with one MTORATION record. Exceptions are printed with
 * their stack trace.
 */
package test.global;

import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncService;
import xxt.protocol.wsdl.v1_0.global.service.XxtSISyncServiceServiceLocator;

public class TestMain {

	public static void main(String[] args) {
		try
		{
			XxtSISyncServiceServiceLocator xxtloc = new XxtSISyncServiceServiceLocator();

			// The no-argument getter uses the locator's built-in address, not the si_url setting
			// that SyncSmsClient uses.
			XxtSISyncService xse = xxtloc.getXxtSISyncService();
			String xmlmt = "";
			
			// Strings are immutable, so each concat result must be assigned back or the fragment
			// is lost.
			xmlmt = xmlmt.concat("<?xml version='1.0' encoding='utf-8'?>");
			xmlmt = xmlmt.concat("<MTINFO>");
			xmlmt = xmlmt.concat("<HEAD>");
			xmlmt = xmlmt.concat("<TIMESTAMP>2010011210510</TIMESTAMP>");
			xmlmt = xmlmt.concat("<NUMBER>5</NUMBER>");
			xmlmt = xmlmt.concat("</HEAD>");
			xmlmt = xmlmt.concat("<BODY>");
			
				xmlmt = xmlmt.concat("<MTORATION>");
				xmlmt = xmlmt.concat("<MSGID>1234</MSGID>");
				xmlmt = xmlmt.concat("<SENDMOBILE>001</SENDMOBILE>");
				xmlmt = xmlmt.concat("<RECMOBILE>13900000000</RECMOBILE>");
				xmlmt = xmlmt.concat("<CONTENT>");
				xmlmt = xmlmt.concat("\ufffd\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd");
				xmlmt = xmlmt.concat("</CONTENT>");
				xmlmt = xmlmt.concat("<MTPRIORITY>1</MTPRIORITY>");
				xmlmt = xmlmt.concat("<NETWORKTYPE>2</NETWORKTYPE>");
				xmlmt = xmlmt.concat("</MTORATION>");
			
			
			
			xmlmt= xmlmt.concat("</BODY>");
			xmlmt=xmlmt.concat("</MTINFO>");
				
			System.out.println("resxml:"+xse.syncMt(xmlmt));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
