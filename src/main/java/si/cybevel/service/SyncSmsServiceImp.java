/*
 * Receives MO messages, MT messages and MT status reports as payload strings, turns each into a
 * bean array with that bean's xmlToObj, and answers with a string built by the same bean's reply
 * method. syncMo and syncResponseRpt borrow a pooled connection, hand the beans to a DAO, treat
 * its code "0" as success, and close the connection in finally. syncMt touches no database. In the
 * two database methods any exception is logged, printed and replaced by ServiceException SEV_9999.
 */
package si.cybevel.service;

import common.ConnPoolHandler;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import si.cybevel.bean.MoBean;
import si.cybevel.bean.MtBean;
import si.cybevel.bean.MtRepBean;
import si.cybevel.dao.MoDAO;
import si.cybevel.dao.MtDAO;

import xxt.protocol.obj.v1_0.common.ServiceException;
import xxt.protocol.obj.v1_0.common.ServiceExpDefine;
import xxt.protocol.wsdl.v1_0.global._interface.XxtSISyncService;

public class SyncSmsServiceImp implements XxtSISyncService {
	private static final Log LOG = LogFactory
			.getLog(SyncSmsServiceImp.class);
	public String syncMo(String moInfo) throws ServiceException {
		// A payload that does not parse, or any step that throws, ends in ServiceException SEV_9999.
		String result="syncMo";
		LOG.info("同步MO_req:"+moInfo);
		Connection con=null;
		try {
			// The connection is taken first, so a pool failure is also reported as SEV_9999 and
			// leaves con null for the finally block.
			con = ConnPoolHandler.getLnXxtConnection();
			MoBean mobean=new MoBean();
			MoBean[] moBeans=mobean.xmlToObj(moInfo);
			if(moBeans==null){
				throw new ServiceException(ServiceExpDefine.EXP_SEV_9999_ID, ServiceExpDefine.EXP_SEV_9999_TEXT);
			}
			MoDAO moDao=new MoDAO();
			String moResult=moDao.insertSmsReceiver(moBeans,con);
			String resultMsg="";
			// A null code from insertSmsReceiver would throw here and end as SEV_9999; any code
			// other than "0" counts as failure.
			if(moResult.equals("0")){
				LOG.info("处理MO短信成功");
				resultMsg="成功";
			}else
			{
				LOG.info("处理MO短信失败");
				resultMsg="失败";
			}
				// The reply carries the DAO's own code next to the text, so a caller gets "0" with
				// 成功, or the DAO's other code with 失败.
				result=mobean.moRepXml(moBeans,resultMsg,moResult);
		} catch (Exception e) {
			// The cause goes only to standard error and the log; the caller sees just the generic
			// id and text.
			e.printStackTrace();
			LOG.error("Exception:"+e.getMessage());
			throw new ServiceException(ServiceExpDefine.EXP_SEV_9999_ID, ServiceExpDefine.EXP_SEV_9999_TEXT);
		}finally{
			// con stays null when the pool call threw, hence the check; a SQLException on close is
			// only logged and does not replace the result or the SEV_9999.
			if(con!=null){
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
					LOG.error("SQLException:"+e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Unlike the other two methods, this one opens no connection and replies with success and code
	 * "0" for whatever it parsed; a payload that does not parse ends in ServiceException SEV_9999.
	 */
	public String syncMt(String mtInfo) throws ServiceException {
		String result="syncMt";
		LOG.info("moInfo:"+mtInfo);
		MtBean mtBean=new MtBean();
		MtBean[] mtBeans=mtBean.xmlToObj(mtInfo);
		if(mtBeans==null){
			throw new ServiceException(ServiceExpDefine.EXP_SEV_9999_ID, ServiceExpDefine.EXP_SEV_9999_TEXT);
		}
		result=mtBean.mtRepXml(mtBeans, "成功", "0");
		return result;
	}

	/**
	 * Follows the same flow as syncMo for delivery reports: MtRepBean parses the payload,
	 * MtDAO.updateSendMtStatus applies the statuses over the pooled connection, and the reply
	 * pairs the status code with a message.
	 */
	public String syncResponseRpt(String rpt) throws ServiceException {
		String result="syncResponseRpt";
		Connection con=null;
		LOG.info("同步状态报告__req:"+rpt);
		try {
			con = ConnPoolHandler.getLnXxtConnection();
			MtRepBean mtRep=new MtRepBean();
			MtRepBean[] mtReps=mtRep.xmlToObj(rpt);
			if(mtReps==null){
				throw new ServiceException(ServiceExpDefine.EXP_SEV_9999_ID, ServiceExpDefine.EXP_SEV_9999_TEXT);
			}
			MtDAO mtDao=new MtDAO();
			String status=mtDao.updateSendMtStatus(mtReps, con);
			String msg="";
			if(status.equals("0")){
				LOG.info("MT状态报告处理成功");
				msg="MT状态报告处理成功";
			}else
			{
				LOG.info("MT状态报告处理失败");
				msg="MT状态报告处理失败";
			}
				// status is passed through unchanged, so any code other than "0" reaches the
				// caller alongside the failure text.
				result=mtRep.mtRepXml(mtReps,msg,status);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception:"+e.getMessage());
			throw new ServiceException(ServiceExpDefine.EXP_SEV_9999_ID, ServiceExpDefine.EXP_SEV_9999_TEXT);
		}finally{
			if(con!=null){
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
					LOG.error("SQLException:"+e.getMessage());
				}
			}
		}
		return result;
	}
}
