/*
 * Sends each sync operation as an Axis dynamic call to the endpoint given at construction. The
 * three public methods differ only in operation and parameter name, and all of them delegate to
 * invoke. The endpoint and the Service are shared by every call.
 */
package xxt.protocol.wsdl.v1_0.global.service;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

/**
 * RPC/encoded 调用，每个操作一个字符串入参，返回字符串
 */
public class XxtSISyncServiceSoapBindingStub implements XxtSISyncService {

	private static final String NAMESPACE = "http://service.global.v1_0.wsdl.protocol.xxt";

	private URL endpoint;
	private Service service;

	public XxtSISyncServiceSoapBindingStub(URL endpoint, Service service) {
		this.endpoint = endpoint;
		this.service = service;
	}

	public String syncMo(String moInfo) throws RemoteException {
		return invoke("syncMo", "moInfo", moInfo);
	}

	public String syncMt(String mtInfo) throws RemoteException {
		return invoke("syncMt", "mtInfo", mtInfo);
	}

	public String syncResponseRpt(String rpt) throws RemoteException {
		return invoke("syncResponseRpt", "rpt", rpt);
	}

	private String invoke(String operation, String param, String value) throws RemoteException {
		// A new Call is built each time, so the one parameter added below is the only one it
		// carries. The operation name is qualified by NAMESPACE, and both argument and result are
		// typed xsd:string. A SOAP fault or transport failure comes back as RemoteException.
		Call call = new Call(service);
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(NAMESPACE, operation));
		call.addParameter(param, XMLType.XSD_STRING, ParameterMode.IN);
		call.setReturnType(XMLType.XSD_STRING);
		return (String) call.invoke(new Object[] { value });
	}
}
