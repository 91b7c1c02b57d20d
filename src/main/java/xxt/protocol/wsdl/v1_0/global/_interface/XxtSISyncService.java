/*
 * Three server operations of one shape: a single string in, a string out, failures raised as
 * ServiceException.
 */
package xxt.protocol.wsdl.v1_0.global._interface;

import xxt.protocol.obj.v1_0.common.ServiceException;

/**
 * 服务端接口：同步上行、下行短信及状态报告，入参与返回均为XML
 */
public interface XxtSISyncService {

	public String syncMo(String moInfo) throws ServiceException;

	public String syncMt(String mtInfo) throws ServiceException;

	public String syncResponseRpt(String rpt) throws ServiceException;
}
