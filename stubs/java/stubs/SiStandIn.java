package stubs;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import si.cybevel.bean.MoBean;
import si.cybevel.bean.MtBean;

/**
 * Stand-in for a remote SI's XxtSISyncService (a server that can't be had here): a small SOAP
 * endpoint that the project's own Axis client can call.
 * syncMt(MTINFO) replies MTINFORSP whose BODY holds one MTORATION child element per message,
 * RESULTCODE 0 for a message with a RECMOBILE and a CONTENT, 1 otherwise.
 * syncMo(anything) replies MOINFO with the MOs read at start from an MOINFO file, each handed out
 * once; afterwards MOINFO with NUMBER 0.
 * Run: SiStandIn PORT MOINFO-FILE
 */
public class SiStandIn {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final List<MoBean> mos;

	private SiStandIn(List<MoBean> mos) {
		this.mos = mos;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("SI stand-in: http://localhost:" + server.getAddress().getPort() + "/XxtSISyncService");
	}

	public static HttpServer start(int port, String moFile) throws Exception {
		String moinfo = new String(Files.readAllBytes(Paths.get(moFile)), "UTF-8");
		final SiStandIn si = new SiStandIn(new ArrayList<MoBean>(Arrays.asList(new MoBean().xmlToObj(moinfo))));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> si.handle(exchange));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) {
		try {
			Document request = new SAXReader().read(exchange.getRequestBody());
			Element operation = (Element) request.getRootElement().element("Body").elements().get(0);
			String name = operation.getName();
			String value = ((Element) operation.elements().get(0)).getText();
			String reply = "syncMt".equals(name) ? syncMt(value) : syncMo();

			Document response = DocumentHelper.createDocument();
			Element body = response.addElement("soapenv:Envelope", SOAP_ENV).addElement("soapenv:Body", SOAP_ENV);
			body.addElement(name + "Response").addElement(name + "Return").setText(reply);
			byte[] bytes = response.asXML().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	private String syncMt(String mtinfo) {
		Document dom = DocumentHelper.createDocument();
		Element rsp = dom.addElement("MTINFORSP");
		rsp.addElement("HEAD").addElement("TIMESTAMP").setText(System.currentTimeMillis() + "");
		Element body = rsp.addElement("BODY");
		for (MtBean mt : new MtBean().xmlToObj(mtinfo)) {
			boolean ok = !isEmpty(mt.getRecmobile()) && !isEmpty(mt.getContent());
			Element rep = body.addElement("MTORATION");
			rep.addElement("MSGID").setText(mt.getMsgid());
			rep.addElement("RESULTCODE").setText(ok ? "0" : "1");
			rep.addElement("RESULTMSG").setText(ok ? "accepted" : "no RECMOBILE or CONTENT");
		}
		return dom.asXML();
	}

	private synchronized String syncMo() {
		String moinfo = new MoBean().objToxml(mos.toArray(new MoBean[mos.size()]));
		mos.clear();
		return moinfo;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
