/*
 * Moves short-message rows through tmp_si_sms_mt. select and selectTmpSiSms fetch pending rows
 * with status 0, mark them status 2 and turn them into MtBean objects. insertSiLog and delSiMtByid
 * copy rows into a log_si_sms_mt table picked by the day, and delSiMtByid then deletes them.
 * updateSendMtStatus and deleteTmpSiSms run batch updates and deletes. placeholders and
 * executeWithValues build and run the IN-list inserts, every method uses a connection the caller
 * supplies, and main runs insertSiLog on a connection it opens from the shared constants.
 */
package si.cybevel.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import si.cybevel.bean.MtBean;
import si.cybevel.bean.MtRepBean;

import util.DateUtil;

/**
 * @description 异网短信MT信息表数据访问层
 */
public class MtDAO extends BaseDAO {

    private static Log LOG = LogFactory.getLog(MtDAO.class);

    /**
     * 描述：查询符合条件的异网短信
     *
     * @param con
     * @param mtpriority 异网优先级
     * @return 按corporationid分组的MtBean数组，需要被同步的MT信息入参
     * @throws SQLException
     */
    public HashMap select(Connection con, String mtpriority) throws SQLException {

        // Oracle applies rownum before ORDER BY, so the 100 pending rows are picked first and only
        // then sorted by corporationid.
        String sql = "select  a.srcnumber,a.mobile,a.msgcontent,a.msgseqno,a.linkid,c.corporationid,b.OPERBUSI_TYPE from tmp_si_sms_mt a ,adc_staff b,agentschool c  where   a.mobile  = b.staff_mobile and b.corpaccount = c.ec_code  and rownum<=100 and status=0 order by corporationid";
        MtBean[] beanlist = null;
        String upSql = "update tmp_si_sms_mt set status=2,optime=sysdate where msgseqno=?";
         
        PreparedStatement pstmt = null;
        String corporationid = "";
        
        ArrayList<MtBean> tmplist = null;
        // Maps each corporationid to the array of its beans; relies on the sort so that each
        // corporation's rows arrive together.
        HashMap<String,MtBean[]> reMap = new HashMap();
        
        try {
            List valueList = executeQuery(con, sql);
            // executeQuery reports failures as an empty list or null, so a failed query also
            // returns the empty map with nothing updated.
            if (null != valueList && valueList.size() > 0) {
                pstmt = con.prepareStatement(upSql);
                for (int i = 0; i < valueList.size(); i++) {
                	if (corporationid.equals("")) { 
                		  tmplist = new ArrayList();
                	}
                    List value = (List) valueList.get(i);
                    if (value != null&& value.size() > 0) {
                        MtBean bean = new MtBean();
                        // getListValue returns SQL NULL as null: columns 3 and 5 must be non-null,
                        // the others give "".
                        bean.setSendmobile(Objects.toString(value.get(0), ""));//发送方号码
                        bean.setRecmobile(Objects.toString(value.get(1), ""));//接收方号码
                        bean.setContent(Objects.toString(value.get(2), ""));//消息内容
                        bean.setMsgid(value.get(3).toString());//消息ID
                        bean.setMtpriority(mtpriority);
                        bean.setNetworktype(Objects.toString(value.get(6), ""));
                        
                        // Traced for corporation ids A, A, B: row 0 opens group A, row 1 joins it,
                        // and row 2 stores A with 2 beans and opens group B.
                        if (corporationid.equals("")) {
                        	corporationid = value.get(5).toString();
                        	tmplist.add(bean);
                        }else if (corporationid.equals("")||value.get(5).toString().equals(corporationid)) {
        					tmplist.add(bean);
        				}else  {
        					 beanlist = new MtBean[tmplist.size()];
        			    	 
        					  for (int size = 0; size < tmplist.size(); size++) {
						    		beanlist[size] = tmplist.get(size);
						    	}
        					 
        					  reMap.put(corporationid, beanlist);
        					corporationid = value.get(5).toString();
        					tmplist = new ArrayList();
        					tmplist.add(bean);
                        }
                        // Only the last row stores the group still open, so in the A, A, B case B
                        // is saved here with 1 bean.
                        if (i==valueList.size()-1) {
                        	 beanlist = new MtBean[tmplist.size()];
					    	 
        					  for (int size = 0; size < tmplist.size(); size++) {
						    		beanlist[size] = tmplist.get(size);
						    	}
        					  reMap.put(corporationid, beanlist);
						}
                        //临时表udpate
                        pstmt.setString(1, bean.getMsgid());
                        bean = null;
                        pstmt.addBatch();
                    }
                }
                // The status updates are sent but not committed here; they last only through a
                // later commit on the connection or auto-commit.
                pstmt.executeBatch();//临时表update
                return reMap;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException("查询异网MT信息:" + e.getMessage());
        } finally {
            freeStatement(pstmt);
        }
        return reMap;
    }

    /**
     * Opens a connection from the shared constants, logs two ids as successes and none as
     * failures, then closes the connection.
     */
    public static void main(String[] args) {
		
    	   Connection con = null;
    	   
    	try {
    		
       
	        String URL = consta.lnxxt_core_url;
	        String USER = consta.lnxxt_core_user;
	        String PWD = consta.lnxxt_core_password;
	        Class.forName(consta.lnxxt_core_driverName);
	         con = DriverManager.getConnection(URL, USER, PWD);
    		MtDAO dao = new MtDAO();
		
		List<String> valueList4Success = new ArrayList<String>();
		List<String> valueList4Failure = new ArrayList<String>();
		 valueList4Success.add("76520");
		 valueList4Success.add("5680");
		dao.insertSiLog(valueList4Success, valueList4Failure, con);
    	 } catch (SQLException e) {
             System.out.println("ClassAwardMarkTimerTaskNew sql err:" + e.getMessage());
			e.printStackTrace();
         } catch (Exception e) {
             System.out.println("RestMarkTimerTask err:" + e.getMessage());
 			e.printStackTrace();
         } finally {
             try {
            	 if (con != null) {
            		 con.close();
            	 }
             } catch (SQLException e) {
                 e.printStackTrace();
             }
         }
	}
    
    public void insertSiLog(List<String> valueList4Success, List<String> valueList4Failure, Connection con) throws SQLException {
    	String addLog1 = "insert into log_si_sms_mt";
    	String addLog2 = "(srcnumber, mobile, msgcontent, msgseqno, linkid, status, optime, opuser, createtime, cxdxhz)" +
    			"(select srcnumber, mobile, msgcontent, msgseqno, linkid, status, optime, opuser, createtime, '";
    	String addLog3 = "' from tmp_si_sms_mt where msgseqno in(";
        String sql = "";
        try {
        	// The last digit of the day of the month picks one of ten log tables: on day 23 the
        	// suffix is 3, so rows go to log_si_sms_mt3.
        	String num = "";//表示天数的后缀名 
        	SimpleDateFormat format = new SimpleDateFormat("dd");
        	num = format.format(new Date());
        	num = num.substring(num.length()-1);
        	
        	// One placeholder per id followed by the literal '0', so two ids give in(?,?,'0') and
        	// an empty list still forms a valid IN list; the copied rows get cxdxhz set to success
        	// or failure.
        	sql = addLog1 + num + addLog2 + "success" + addLog3 + placeholders(valueList4Success.size()) + "'0'))";
        	// Each insert commits on its own, so if the failure insert fails, the success insert
        	// stays committed.
        	executeWithValues(con, sql, valueList4Success);
        	
        	sql =  addLog1 + num + addLog2 + "failure" + addLog3 + placeholders(valueList4Failure.size()) + "'0'))";
        	executeWithValues(con, sql, valueList4Failure);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SQLException("record log for the mt into LOG_SI_SMS_MT table:" + e.getMessage());
        }
    }

    /**
     * Returns "?," repeated count times; the caller's literal closes the trailing comma.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("?,");
        }
        return sb.toString();
    }

    /**
     * Binds every value as a string in order, commits on success, and on failure rolls back and
     * rethrows.
     */
    private static void executeWithValues(Connection con, String sql, List<String> values) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            pstmt = con.prepareStatement(sql);
            for (int i = 0; i < values.size(); i++) {
                pstmt.setString(i + 1, values.get(i));
            }
            pstmt.executeUpdate();
            con.commit();
        } catch (SQLException e) {
            con.rollback();
            LOG.error(e.getMessage());
            throw e;
        } finally {
            freeStatement(pstmt);
        }
    }
    
    
    /**
     * 描述：删除临时表内有关异网短信信息，记录日志后
     *
     * @param con
     * @param mt
     * @throws SQLException
     */
    public static void delSiMtByid(Connection con, MtBean[] mt) throws SQLException {
    	String addLog1 = "insert into log_si_sms_mt";
    	String addLog2 = "(srcnumber, mobile, msgcontent, msgseqno, linkid, status, optime, opuser, createtime)" +
    			"(select srcnumber, mobile, msgcontent, msgseqno, linkid, status, optime, opuser, createtime from tmp_si_sms_mt where msgseqno in(";
        String sql = "";
        String delMt = "delete from tmp_si_sms_mt where msgseqno=?";
        PreparedStatement pstmt = null;
        // A null or empty array does nothing.
        if (mt != null && mt.length > 0) {
            try {
            	//记录异网短信发送的日志
            	String num = "";//表示天数的后缀名 
            	SimpleDateFormat format = new SimpleDateFormat("dd");
            	num = format.format(new Date());
            	num = num.substring(num.length()-1);
            	
            	// Null beans are skipped both here and in the delete batch.
            	List<String> msgids = new ArrayList<String>();
            	for (MtBean bean : mt) {
            		if (bean != null) {
            			msgids.add(bean.getMsgid()); 
            		}
            	}
            	sql = addLog1 + num + addLog2 + placeholders(msgids.size()) + "'0'))";
            	// The log insert is committed before the deletes run; the delete batch itself is
            	// not committed here.
            	executeWithValues(con, sql, msgids);
            	
            	//删除临时表
                pstmt = con.prepareStatement(delMt);
                for (MtBean bean : mt) {
                    if (bean != null) {
                        pstmt.setString(1, bean.getMsgid());
                        pstmt.addBatch();
                    }
                }
                pstmt.executeBatch();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SQLException("记录异网MT同步成功后日志，并删除临时表中的数据:" + e.getMessage());
            } finally {
                freeStatement(pstmt);
            }
        }
    }


    /**
     * 更新当日MT发送明细表中的异网回调短信状态信息
     *
     * @param mtRepBeans
     * @param con
     * @return
     */
    public String updateSendMtStatus(MtRepBean[] mtRepBeans, Connection con) {

        String result = "1";
        try {
            // The table name ends with DateUtil.getDay(), so each call updates only that one
            // detail table.
            String tableName = "sms_mt_send_detail"+DateUtil.getDay();
            String sql = "update "+tableName+" set ERRORCODE=?,ISMG_STATUS=?,COMMITTIME=?,RPT_TIME=? where MT_SEND_ID=?";
            List listValue = new ArrayList();
            for (MtRepBean bean : mtRepBeans) {
                // The values follow the placeholder order: error code, status from cxdxhz, send
                // time, report time, then the MT_SEND_ID key; executeBatch1 binds them as strings.
                List value = new ArrayList();
                value.add(bean.getErrorcode());
                value.add(bean.getCxdxhz());
                value.add(bean.getMtsendtime());
                value.add(bean.getRpttime());
                value.add(bean.getSendmsgid());
                listValue.add(value);
            }
            result = String.valueOf(executeBatch1(con, sql, listValue));
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Exception:" + e.getMessage());
        }
        return result;
    }
    
    
    /**
     * 查询临时表tmp_si_sms_mt中待发送的短信，并将其状态置为2
     *
     * @return 待发送的临时短信
     */
    public MtBean[] selectTmpSiSms(Connection con) {
    	MtBean[] mtBeans = null;
        try {
            // rownum<100 returns at most 99 rows, against 100 in select.
            String sql = "select msgseqno,srcnumber,mobile,msgcontent,mtpriority,networktype  from tmp_si_sms_mt where rownum<100 and status=0";
            String sql2 = "update tmp_si_sms_mt set STATUS=2 where msgseqno=?";
            List listValue = executeQuery(con, sql);
            List parameter = new ArrayList();
            for (int i = 0; i < listValue.size(); i++) {
            	List value = new ArrayList();
            	List v = (List) listValue.get(i);
            	value.add(v.get(0));
            	parameter.add(value);
            }
            // executeBatch parses each id as an int. A parse error throws and leaves mtBeans null,
            // while an SQL error shows only in the return flag, which is not read here, so the
            // beans are still built.
            executeBatch(con, sql2, parameter);
            mtBeans = new MtBean[listValue.size()];
            for (int i = 0; i < listValue.size(); i++) {
            	List value = (List) listValue.get(i);
            	MtBean bean = new MtBean();
            	bean.setMsgid(value.get(0).toString());
            	bean.setSendmobile(Objects.toString(value.get(1), ""));
            	bean.setRecmobile(Objects.toString(value.get(2), ""));
            	bean.setContent(Objects.toString(value.get(3), ""));
            	bean.setMtpriority(Objects.toString(value.get(4), ""));
            	bean.setNetworktype(Objects.toString(value.get(5), ""));
            	
            	// Every bean carries the total row count and its own millisecond timestamp, read
            	// once per bean.
            	bean.setNumber(listValue.size());
            	bean.setTimestamp(System.currentTimeMillis() + "");
            	mtBeans[i] = bean;
            }
        } catch (Exception e) {
            // Any exception, including one caused by a null result from executeQuery, is logged,
            // and the method returns null or the beans built so far.
            e.printStackTrace();
            LOG.error("Exception:" + e.getMessage());
        }
        return mtBeans;
    }
    
    
    /**
     * 删除tmp_si_sms_mt
     *
     * @return 成功返回"0"，失败返回"1"
     */
    public String deleteTmpSiSms(List listValue, Connection con) {
    	String result = "1";
    	
    	String sql = "delete tmp_si_sms_mt where msgseqno=?";
        try {
        	List paramList = new ArrayList();
           // Each id goes into a one-element row, because executeBatch expects a list per row and
           // parses each value as an int.
           for (int i = 0; i < listValue.size(); i++) {
        	   List value = new ArrayList();
        	   value.add(listValue.get(i));
        	   paramList.add(value);
           }
           LOG.info("SIZE:" + listValue.size());
            executeBatch(con, sql, paramList);
            // "0" only means that executeBatch did not throw; its own flag, which is 1 after a
            // rolled-back SQL error, is not read.
            result = "0";
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Exception:" + e.getMessage());
        }
        return result;
    }
}
