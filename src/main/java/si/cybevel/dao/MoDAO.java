/*
 * Stores short messages: insert writes one message into interface_mo_msg under an id that
 * createMsg builds from the current time, padding with formatstring, and insertSmsReceiver writes
 * an array of beans to tmp_sms_receiver through executeBatch1.
 */
package si.cybevel.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import xxt.protocol.obj.v1_0.common.MoBean;

public class MoDAO extends BaseDAO{
    private static Log LOG = LogFactory.getLog(MoDAO.class);
    	/**
	 * 获取异网MO，并插入到数据库的MO表内
	 * @param con
	 * @param bean
	 * @return
	 * @throws SQLException
	 */
	public String insert(Connection con,MoBean bean) throws SQLException{
		// Only "0" is ever returned, because every SQLException is rethrown wrapped with a message
		// prefix.
		String result = "1";
		PreparedStatement pstmt = null;
		try{
			String now = new SimpleDateFormat(
					"yyyyMMddHHmmss").format(new Date());
			String ismg = createMsg(now);
			// The format is fixed at 15, the database converts the content to raw bytes and sets
			// the commit time from sysdate, and the destination number fills both SERVICENUMBER
			// and DESTNUMBER.
			String sql = "insert into interface_mo_msg (ismgmsgid,SEQNUM,SERVICENUMBER,SRCNUMBER,DESTNUMBER,MSGFORMAT,MSGCONTENT,COMMITTIME)values("
					+ "?,?,?,?,?,15,utl_raw.cast_to_raw(?),date_to_num(sysdate))";
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, ismg);
			Object msgId = bean.getMsgId();
			// A missing id is bound as a typed NUMERIC null.
			if (msgId == null) {
				pstmt.setNull(2, Types.NUMERIC);
			} else {
				pstmt.setObject(2, msgId);
			}
			pstmt.setString(3, String.valueOf(bean.getDestNumber()));
			pstmt.setString(4, String.valueOf(bean.getMobile()));
			pstmt.setString(5, String.valueOf(bean.getDestNumber()));
			pstmt.setString(6, String.valueOf(bean.getMsg()));
			try {
				pstmt.executeUpdate();
				con.commit();
			} catch (SQLException e) {
				con.rollback();
				LOG.error(e.getMessage());
				throw e;
			}
            result = "0";
		}catch(SQLException e){
			e.printStackTrace();
			throw new SQLException("获取到异网MO入数据库出现异常："+e.getMessage());
		}finally{
			freeStatement(pstmt);
		}
		return result;
	}

	/**
	 * 生成ismgid
	 * @param temp
	 * @return
	 */
	private static String createMsg(String temp) {

		String msg_id = "";
		String msg_head = "";
		String msg_tail = "";

		String msg_middle = "";

		try {
			// From the 14-digit stamp, the first 10 digits become 8 hex digits, digits 10 to 12
			// are kept, and the last digit becomes 5 hex digits, giving a 16-character upper-case
			// id; a head of 2000000000 becomes 77359400 and a tail of 7 becomes 00007.
			msg_head = temp.substring(0, 10);
			msg_middle = temp.substring(10, 13);

			if (temp.length() > 13) {
				msg_tail = temp.substring(13);
				msg_tail = formatstring(Integer.toHexString(Integer
						.parseInt(msg_tail)), 5);
			}

			msg_head = formatstring(Long.toHexString(Long.parseLong(msg_head)),
					8);

			msg_id = msg_head + msg_middle + msg_tail;
			msg_id = msg_id.toUpperCase();

		} catch (Exception e) {
			// On a parse failure the exception is printed and an empty id is returned.
			System.out.println(e);
		}
		return msg_id;
	}

	public static String formatstring(String temp, int strleng) {
		// Pads on the left with zeros up to strleng but never shortens the input; a null input
		// comes back as null.
		int addlen = 0;
		if (temp != null)
			addlen = strleng - temp.length();
		for (int i = 0; i < addlen; i++) {
			temp = "0" + temp;
		}
		return temp;
	}
	
    /**
     * 向临时表tmp_sms_receiver插入数据
     * @param moBeans
     * @param con
     * @return
     */
    public String insertSmsReceiver(si.cybevel.bean.MoBean[] moBeans,Connection con){
        String result = "1";
        try{
        String sql = "insert into tmp_sms_receiver (sms_receiver_id,receiver_biz_code,sender_mobile,content,sender_time) " +
                     "values (tmp_sms_receiver_id.nextval,?,?,?,?)";
        List listValue = new ArrayList();
        for(si.cybevel.bean.MoBean bean : moBeans){
            List value  = new ArrayList();
            value.add(bean.getRecmobile());
            value.add(bean.getSendmobile());
            value.add(bean.getContent());
            value.add(bean.getSendtime());
            listValue.add(value);
        }
        // Returns executeBatch1's flag as text, or "1" if building the rows throws.
        result = String.valueOf(executeBatch1(con,sql,listValue));
        }catch(Exception e){
            e.printStackTrace();
            LOG.error("Exception:"+e.getMessage());
        }
        return result;
    }
}
