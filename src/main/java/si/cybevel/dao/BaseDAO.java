/*
 * Shared JDBC helpers for the DAO subclasses, all working on a connection the caller owns:
 * executeQuery returns each row as a list of column strings, while the update and batch methods
 * commit on success and roll back on SQLException. Only statements and result sets opened here are
 * closed, and a connection is closed only through freeAll. executeBatch parses every value as an
 * int; executeBatch1 casts every value to String and sends rows in chunks of MAX_ROW_SIZE.
 */
package si.cybevel.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import util.SIConstant;

/**
 * @description 共通DAO
 */
public abstract class BaseDAO {
    /**
     * Chunk size for executeBatch1: after every 500 added rows the pending batch is sent before
     * the loop continues.
     */
    private static int MAX_ROW_SIZE = 500;
    private static final Log LOG = LogFactory.getLog(BaseDAO.class);

	/**
	 * Read once when the class loads; MtDAO.main takes its connection settings from it.
	 */
	static SIConstant consta = null;
	static {
		consta = SIConstant.getConstant();
	}

	
    
    /**
     * 执行查询语句，并返回List结果集合
     * @param con
     * @param sql
     * @return
     */
    public List executeQuery(Connection con, String sql) {
        // Returns an empty list when the statement fails, but null when reading rows fails,
        // because getListValue swallows its own SQLException, so callers must handle both.
        Statement stmt = null;
        ResultSet rs = null;
        List list = null;
        try {
            list = new ArrayList();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            con.commit();
            list = getListValue(rs);
        } catch (SQLException e) {
            // The SQL text is logged and the error is not rethrown, so a failed query looks like
            // an empty result.
            LOG.error("executeQuery:" + e.getMessage());
            LOG.error(sql);
            try {
                con.rollback();
            } catch (SQLException e1) {
                LOG.error(e1.getMessage());
            }
        }finally{
            freeResult(rs);
            freeStatement(stmt);
        }
        return list;
    }

    /**
     * 执行更新语句
     * @param con
     * @param sql
     * @return
     * @throws SQLException 
     */
    public static int executeUpdate(Connection con, String sql) throws SQLException {
        Statement stmt = null;
        // 0 when at least one row changed, 1 otherwise; an update whose WHERE matches nothing
        // gives count 0 and flag 1.
        int flag = 1;
        try {
            stmt = con.createStatement();
            int count = stmt.executeUpdate(sql);
            con.commit();
            if(count > 0){
                flag = 0;
            }
        } catch (SQLException e) {
            try {
            	// If the rollback itself fails, that exception is thrown instead of the original
            	// one.
            	con.rollback();
			} catch (SQLException e1) {
				LOG.error(e1.getMessage());
				throw e1;
			}
            LOG.error(e.getMessage());
            throw e;
        }finally{
            freeStatement(stmt);
        }
        return flag;
    }
    
    
    /**
     * 批量表语句更新
     * @param con
     * @param sql
     * @param listValue
     * @return
     * @throws SQLException 
     * @throws Exception 
     */
    public int executeBatch(Connection con ,String sql, List listValue) throws SQLException, Exception {
    	
        int flag = 1;
        PreparedStatement pstmt = null;
        try {
            int rowCount = listValue.size();
            pstmt = con.prepareStatement(sql);
            for(int i = 0 ; i < rowCount ; i++){
                List value = (List)listValue.get(i);
                for(int j = 0 ; j < value.size() ; j++){
                    // A value such as "12a" throws NumberFormatException and a null value throws
                    // NullPointerException; both reach the Exception branch and are rethrown
                    // without a rollback.
                    pstmt.setInt(j+1, Integer.parseInt(value.get(j).toString()));
                }
                pstmt.addBatch(); // 添加批量sql
            }
            pstmt.executeBatch();// 执行批量SQL
            con.commit();//提交事务 
            flag = 0;
        } catch (SQLException e) {
            try {
            	// SQL errors are rolled back and only logged, so the method returns 1 instead of
            	// throwing unless the rollback also fails.
            	con.rollback();
			} catch (SQLException e1) {
				LOG.error(e1.getMessage());
				throw e1;
			}
            LOG.error("executeBatch:" + e.getMessage());
        }catch(Exception e){
            LOG.error(e.getMessage());
            throw e;
        }finally{
            freePreStat(pstmt);
        }
        return flag;
    }
    	

    /**
     * 批量表语句更新
     * @param con
     * @param sql
     * @param listValue
     * @return
     */
	public int executeBatch1(Connection con, String sql, List listValue) {
		int flag = 1;
		PreparedStatement pstmt = null;
		try {
			// Auto-commit is never switched back on, so the connection stays in manual-commit mode
			// after return.
			con.setAutoCommit(false); // 开启手动事务
			pstmt = con.prepareStatement(sql);
			int rowCount = listValue.size();
			int sendrow = 0;
			for (int i = 0; i < rowCount; i++) {
				List value = (List) listValue.get(i);
				for (int j = 0; j < value.size(); j++) {
					// A non-String value throws ClassCastException, which is not caught, so it
					// leaves the method without a rollback.
					pstmt.setString(j + 1, (String) value.get(j));
				}
				pstmt.addBatch(); // 添加批量sql
				// With 1200 rows the batch is sent at rows 500 and 1000, leaving 200 pending after
				// the loop.
				sendrow++;
				// 每累计MAX_ROW_SIZE条记录执行一次批量更新
				if ((sendrow % MAX_ROW_SIZE) == 0) {
					pstmt.executeBatch();
				}
			}
			// For 1200 rows, 1200 % 500 = 200, so the last partial batch is sent; for 1000 rows or
			// an empty list nothing is pending and only the commit runs.
			if (rowCount % MAX_ROW_SIZE != 0) {
				pstmt.executeBatch();
				con.commit();// 提交事务
				flag = 0;
			} else {
				con.commit();// 提交事务
				flag = 0;
			}
		} catch (SQLException e) {
			LOG.error("执行 executeBatch(Connection con,String sql,List listValue) 方法出错");
			LOG.error(e.getMessage());
			try {
				// Rolls back everything sent since the last commit and returns 1 without
				// rethrowing.
				con.rollback();
			} catch (SQLException e1) {
				LOG.error(e1.getMessage());
			}
		} finally {
			freePreStat(pstmt);
		}
		return flag;
	}

    
    /**
     * 返回查询结果集List
     * @param rs
     * @return List sql result set
     */
    public static List getListValue(ResultSet rs) {
        // Values are read with getString in column order, so SQL NULL stays null; a SQLException
        // discards the rows read so far and returns null.
        List list = new ArrayList();
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            while(rs.next()){
                List value = new ArrayList();
                for(int i = 0 ; i < columnCount ;i ++){
                    value.add(rs.getString(i+1));
                }
                list.add(value);
            }
            return list;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * 释放连接
     * @param con
     */
    private void freeCon(Connection con){
        try {
            if (con!=null&&!con.isClosed()) {
                con.close();
            }
        } catch (SQLException e) {
            LOG.error("关闭Connection出错:"+e.getMessage());
        }
    }
    
    /**
     * 释放预编译参数
     * @param stat
     */
    private void freePreStat(PreparedStatement stat){
        if (stat!=null) {
            try {
                stat.close();
            } catch (SQLException e) {
                LOG.error("关闭PreparedStatemetn出错:"+e.getMessage());
            }
        }
    }
    
    /**
     * 释放参数
     * @param stmt
     */
    public static void freeStatement(Statement stmt){
        // Static so that static callers such as executeUpdate and MtDAO's helpers can use it;
        // close errors are logged, not thrown.
        if(stmt != null){
            try {
                stmt.close();
            } catch (SQLException e) {
                LOG.error("关闭Statement出错:"+e.getMessage());
            }
        }
    }    
 
    /**
     * 释放结果集
     * @param rs
     */
    public void freeResult(ResultSet rs){
        if (rs!=null) {
            try {
                rs.close();
            } catch (SQLException e) {
                LOG.error("关闭ResultSet出错:"+e.getMessage());
            }
        }
    }

    /**
     * 释放
     * @param tcon
     * @param stmt
     * @param rs
     */
    public void freeAll(Connection tcon, Statement stmt, ResultSet rs){
        // Closes in reverse order of creation, and the connection only if it is still open.
        freeResult(rs);
        freeStatement(stmt);
        freeCon(tcon);
    }
    
}
