package com.valsatra.framework.orm.mybatis;

import com.valsatra.framework.utils.env.EnvironmentUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSession;

/**
 * Maps a statement id to a database-specific variant named "<id>.<databaseId>" and falls back to
 * the plain id.
 */
public class PersistenceHelper {
    private static Log LOG = LogFactory.getLog(PersistenceHelper.class);
    /**
     * 分隔符，分割databaseId 和 MappedStatentId
     */
    private static final String DATABASE_ORIENTED_SEPARATOR = ".";

    /**
     * Filled on first use and kept for the life of the class. The session argument plays no part,
     * so every session shares one value and later environment changes are not seen.
     */
    private static String DATABASEID;

    /**
     *
     * @param sqlSession
     * @return DatabaseId in lower case (e.g. postgresql), or N/A if none is configured
     */
    private static String getDatabaseId(SqlSession sqlSession) {
        if (DATABASEID != null) {
            return DATABASEID;
        }
        String databaseId = EnvironmentUtil.getDatabaseServerId();
        if (databaseId != null) {
            DATABASEID = databaseId.toLowerCase();
        } else {
            // "N/A" records that no id is configured, so the lookup is not repeated and ids pass
            // through unchanged.
            DATABASEID = "N/A";
        }
        return (DATABASEID);
    }

    /**
     * get the the database oriented sql id.if there is no database id (something wrong should be happened)
     * just return the original name.
     * @param id mappedStatentId
     * @param sqlSession
     * @return if the database you use for your application is postgresql and the mappedStamentId
     * xyz.postgresql is found in your sqlSession,then xyz.postgresql will replace xyz
     */
    public static String getDatabaseOrientedSQLMapId(String id, SqlSession sqlSession) {
        String database = getDatabaseId(sqlSession);
        if (database == null || "N/A".equals(database)) {
            return (id);
        }
        // For example, "user.find" with "postgresql" becomes "user.find.postgresql".
        String dialectMapId = id.concat(DATABASE_ORIENTED_SEPARATOR).concat(database);
        LOG.debug(new StringBuilder("finding database oriented MappedStatement [").append(database)
                .append("]").toString());
        // The fallback lets one generic statement serve every database that has no dedicated
        // variant.
        if (sqlSession.getConfiguration().hasStatement(dialectMapId)) {
            LOG.debug(new StringBuilder("current database is ").append(database)
                    .append(",using database oriented MappedStatement[").append(dialectMapId)
                    .append("]").toString());
            return dialectMapId;
        }
        LOG.debug(
                new StringBuilder("not found database oriented MappedStatement [").append(database)
                        .append("],use orginal MappedStatement [").append(id).append("]")
                        .toString());
        return id;
    }
}
