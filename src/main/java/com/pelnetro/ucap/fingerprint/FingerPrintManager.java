/*
 * Reads a user's fingerprint record from the UCAP_USER_FINGERPRINT table through the JdbcTemplate
 * inherited from ABaseManager. doFindByUserId builds the query and runs it between
 * initJdbcTemplate and recycleJdbcTemplate. It then hands the resulting string matrix to
 * translateArrayToFingerPrint, which maps the first data row onto a FingerPrint.
 */
package com.pelnetro.ucap.fingerprint;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 指纹UCAP_USER_FINGERPRINT库表操作
 * </p>
 */
public class FingerPrintManager extends ABaseManager {

    /**
     * 日志对象
     */
    private static final Log log = LogFactory.getLog(FingerPrintManager.class);

    /**
     * 表名
     */
    private static final String UCAP_FingerPrint = "UCAP_USER_FINGERPRINT";

    /**
     * 构造
     */
    public FingerPrintManager() {

    }

    /**
     * 构造
     * @param jt 数据库连接
     */
    public FingerPrintManager(JdbcTemplate jt) {
        // Stores the given template in the inherited jt field used by the query methods.
        super.jt = jt;
    }

    /**
     * <p>
     * 根据用户UNID获取用户的指纹数据
     * </p>
     * @param userId 用户ID
     * @return 用户的指纹数据
     * @throws ManageException 管理异常
     */
    public FingerPrint doFindByUserId(String userId) throws ManageException {
		FingerPrint fingerPrint = null;
		String sql;

		// escapeSql doubles single quotes in the user id, so a value like ab'c stays inside the
		// quoted literal as ab''c.
		sql = "SELECT * FROM "+UCAP_FingerPrint+" WHERE fingerprint_user_unid = '"+StringEscapeUtils.escapeSql(userId)+"'";

		// recycleJdbcTemplate sits in finally so it runs whether the query succeeds or throws. A
		// SQLException is logged and rethrown as a ManageException carrying the SQL text.
		try {
			initJdbcTemplate();
			String rs[][] = jt.queryForArray(sql);
            fingerPrint = translateArrayToFingerPrint(rs);

        } catch (SQLException e) {
            log.error(e);
            throw new ManageException("错误sql：" + sql, e);
        } finally {
            recycleJdbcTemplate();
        }
		return fingerPrint;
	}

    /**
     * <p>把数组数据转成对象</p>
     * @param rs 数组数据
     * @return 对象数据
     */
    private FingerPrint translateArrayToFingerPrint(String[][] rs) {
        FingerPrint fingerPrint = null;
        // Row 0 holds column names and row 1 the first record. Fewer than two rows means no match
        // and null is returned; any rows after the first are ignored.
        if(rs != null && rs.length > 1) {
            fingerPrint = new FingerPrint();
            String[] columnNames = rs[0];
            // Columns are located by exact name, so a result lacking a column, for example
            // fingerprint_str5, leaves that property unset instead of failing.
            int unidIndex = ArrayUtils.indexOf(columnNames, "fingerprint_unid");
            int userUnidIndex = ArrayUtils.indexOf(columnNames, "fingerprint_user_unid");
            int str1Index = ArrayUtils.indexOf(columnNames, "fingerprint_str1");
            int str2Index = ArrayUtils.indexOf(columnNames, "fingerprint_str2");
            int str3Index = ArrayUtils.indexOf(columnNames, "fingerprint_str3");
            int str4Index = ArrayUtils.indexOf(columnNames, "fingerprint_str4");
            int str5Index = ArrayUtils.indexOf(columnNames, "fingerprint_str5");
            if(unidIndex >= 0) {
                fingerPrint.setUnid(rs[1][unidIndex]);
            }
            if(userUnidIndex >= 0) {
                fingerPrint.setUserUnid(rs[1][userUnidIndex]);
            }
            if(str2Index >= 0) {
                fingerPrint.setStr2(rs[1][str2Index]);
            }
            if(str3Index >= 0) {
                fingerPrint.setStr3(rs[1][str3Index]);
            }
            if(str4Index >= 0) {
                fingerPrint.setStr4(rs[1][str4Index]);
            }
            if(str5Index >= 0) {
                fingerPrint.setStr5(rs[1][str5Index]);
            }
            if(str1Index >= 0) {
                fingerPrint.setStr1(rs[1][str1Index]);
            }
        }
        return fingerPrint;
    }
}
