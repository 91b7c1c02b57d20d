/*
 * Client mirror of the same three operations as an RMI Remote interface, so each call can throw
 * RemoteException.
 */
package xxt.protocol.wsdl.v1_0.global.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 客户端接口：调用 SI 的 XxtSISyncService
 */
public interface XxtSISyncService extends Remote {

	public String syncMo(String moInfo) throws RemoteException;

	public String syncMt(String mtInfo) throws RemoteException;

	public String syncResponseRpt(String rpt) throws RemoteException;
}
