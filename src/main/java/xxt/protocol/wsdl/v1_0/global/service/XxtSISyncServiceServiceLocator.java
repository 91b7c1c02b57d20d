/*
 * Hands out SOAP stubs for the sync service. The no-argument getter targets the built-in localhost
 * address and wraps a malformed URL in the JAX-RPC ServiceException. The URL overload targets any
 * address. Both build a new stub sharing this Axis Service.
 */
package xxt.protocol.wsdl.v1_0.global.service;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Axis 客户端入口
 */
public class XxtSISyncServiceServiceLocator extends Service {

	/**
	 * 默认地址
	 */
	private String XxtSISyncService_address = "http://localhost:8080/XxtSISyncService/services/XxtSISyncService";

	public XxtSISyncService getXxtSISyncService() throws ServiceException {
		try {
			return getXxtSISyncService(new URL(XxtSISyncService_address));
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
	}

	public XxtSISyncService getXxtSISyncService(URL portAddress) {
		return new XxtSISyncServiceSoapBindingStub(portAddress, this);
	}
}
