/*
 * Creates missing tables at startup by running SQL scripts chosen for the configured database.
 * init opens one connection from the environment's data source and lists every .sql resource under
 * plugin/init/ followed by the lower-cased database id. For each script it asks the connection's
 * metadata whether a table of that name exists. Only when none is found is the script run through
 * MyBatis's ScriptRunner, so calling init again leaves existing tables untouched.
 */
package com.valsatra.framework.init;

import com.valsatra.framework.log.LogUtil;
import com.valsatra.framework.utils.env.EnvironmentUtil;
import com.valsatra.framework.utils.io.Resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.apache.ibatis.jdbc.RuntimeSqlException;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.springframework.core.io.Resource;

/**
 * <p>
 * Function:初始化表结构(通过 *.sql 进行解析和执行，需要注意sql语法是否符合各个关系型数据库的语法)<br>
 * </p>
 *
 */
public class InitTables {

    private static final String INIT_TABLES_SCRIPT = "classpath*:plugin/init/%s/*.sql";

    /**
     * init tables script<br/>
     */
    public static void init() {
        Connection conn = null;
        try {
            conn = EnvironmentUtil.getDataSource().getConnection();
            ScriptRunner runner = new ScriptRunner(conn);
            Resource[] scripts = Resources.getResources(String.format(INIT_TABLES_SCRIPT, EnvironmentUtil.getDatabaseServerId().toLowerCase()));

            DatabaseMetaData meta = conn.getMetaData();
            ResultSet rs = null;

            for (Resource r : scripts) {
                // The table name is the text before the first dot, so sys_user.sql and
                // sys_user.v2.sql both map to sys_user.
                String tableName = r.getFilename().split("\\.")[0];//文件名称与表名称一致
                rs = meta.getTables(null, null, tableName, new String[] { "TABLE" });
                //表不存在，初始化表
                if (!rs.next()) {
                    LogUtil.debug("init Table " + tableName);
                    // Null writers switch off the runner's own statement and error logging.
                    runner.setErrorLogWriter(null);
                    runner.setLogWriter(null);
                    // A failing script is logged, and the scripts after it still run.
                    InputStreamReader reader = null;
                    try {
                        reader = new InputStreamReader(r.getInputStream());
                        runner.runScript(reader);
                    } catch (IOException | RuntimeSqlException e) {
                        LogUtil.error("init Table " + tableName + " ERROR:" + e.getMessage());
                    } finally {
                        IOUtils.closeQuietly(reader);
                    }
                }
                // Closed on every pass, because rs is reassigned for the next script.
                rs.close();
            }
        } catch (SQLException e) {
            // Errors are only logged, so startup continues.
            LogUtil.error(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.error(e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    conn = null;
                }
            }
        }

    }
}
