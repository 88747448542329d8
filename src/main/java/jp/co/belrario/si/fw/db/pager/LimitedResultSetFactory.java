/*
 * Counts the rows a query would return before running it. If the count fits the maximum, it binds
 * the parameters into the caller's statement and executes it. If not, a plain LimitedCondition
 * gets PagerMaxCountException, while a DisplayToMaxLimitedCondition records the real count, is
 * marked incomplete, and gets a ROWNUM-capped copy of the query on a new statement. That new
 * statement is returned in the StatmentResultSet for the caller to close.
 */
package jp.co.belrario.si.fw.db.pager;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.dbutils.DbUtils;
import org.apache.log4j.Logger;

/**
 * 単純にリミットにより最大件数制限をしたクエリーを実行可能とします。<br />
 * <code>QueryRunnerEx#queryLimited(String, ResultSetHandler, LimitedCondition, Object...)</code>
 * から使用されます。<br />
 * <br />
 * 件数超過時の処理は以下のように変わります。<br />
 * LimitedCondition         = 例外となります。<br />
 * DisplayToMaxLimitedCondition = 最大件数を反映させたSQLを実行して結果を返します。<br />
 * 最大件数と同じかそれ以下の場合はそのままSQLの結果を返します。
 */
public class LimitedResultSetFactory extends PagerResultSetFactory {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private final Logger LOGGER = Logger.getLogger(this.getClass());

    /**
     * コンストラクタ
     * @param dto 入力パラメータ
     */
    public LimitedResultSetFactory(LimitedCondition dto) {
        super(dto, null, null);
    }

    /**
     * 指定したSQLの件数が最大件数を超えるかどうかチェックを行い<br />
     * ResultSetを返します<br />
     * 最大件数を超える場合の処理は<br />
     * <code>DisplayToMaxLimitedCondition</code>かどうかにより変わります<br />
     *
     * @param ps PreparedStatement
     * @param sql 実行SQL
     * @param maxCount 最大件数
     * @param params パラメータ
     * @return StatmentResultSet
     * @throws SQLException 例外
     * @throws PagerMaxCountException ページャー最大件数例外
     */
    public StatmentResultSet createResultSet(PreparedStatement ps, String sql, int maxCount, Object[] params)
    throws SQLException, PagerMaxCountException {

        String baseSQL = null;

        // With no SQL text, the statement's toString output becomes the text that is counted and
        // wrapped.
        if (sql != null) {
            baseSQL = sql;
        } else {
            baseSQL = ps.toString();
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder("Limited base SQL : ").append(baseSQL).toString());
        }

        StatmentResultSet result = new StatmentResultSet();
        // The query itself is not run until this count is known.
        int actualCount = this.getCount(ps, baseSQL, params);

        // Strictly greater: with maxCount 100, 100 rows run unchanged and 101 rows take the
        // over-limit path.
        if (actualCount > maxCount) {

            if (this.dto instanceof DisplayToMaxLimitedCondition) {
                DisplayToMaxLimitedCondition dtomCond = (DisplayToMaxLimitedCondition) this.dto;
                // The real count, e.g. 101, is kept on the condition so callers can report it even
                // though only 100 rows come back.
                dtomCond.setCount(actualCount);
                dtomCond.setCompleted(false);

            } else {
                // No capped statement has been prepared yet, so nothing needs closing here.
                throw new PagerMaxCountException();
            }

            // The offset of 1 is passed, but this class's override ignores it.
            String limitOffsetSql = this.makeLimitOffsetSql(baseSQL, maxCount, 1);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(new StringBuilder("Limited execute SQL : ").append(limitOffsetSql).toString());
            }

            PreparedStatement psLimitOffset = null;
            try {
                // A new statement on the same connection; the caller's ps is not executed in this
                // branch.
                psLimitOffset = ps.getConnection().prepareStatement(limitOffsetSql);
                if (params != null) {
                    this.fillStatement(psLimitOffset, params);
                }

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(new StringBuilder("Limited prepared SQL : ").append(psLimitOffset.toString()).toString());
                }
                result.setStatement(psLimitOffset);
                result.setResultSet(psLimitOffset.executeQuery());

            } catch (SQLException ex) {
                // Closed only on failure; on success the result owns it.
                DbUtils.closeQuietly(psLimitOffset);
                throw ex;
            }

        } else {
            if (params != null) {
                this.fillStatement(ps, params);
            }

            // No extra statement was created, so none is handed over; ps stays with the caller.
            result.setStatement(null);
            result.setResultSet(ps.executeQuery());
        }

        return result;
    }

    @Override
    protected String makeLimitOffsetSql(String baseSQL, int limit, int offset) {

        // Example: limit 100 gives SELECT * FROM (base) WHERE ROWNUM <= 100, keeping at most the
        // first 100 rows Oracle produces.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("SELECT * FROM (");
        sqlBuf.append(baseSQL);
        sqlBuf.append(") WHERE ROWNUM <= ");
        sqlBuf.append(limit);

        return sqlBuf.toString();
    }
}
