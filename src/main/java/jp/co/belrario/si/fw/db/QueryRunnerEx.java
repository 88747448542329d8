/*
 * Runs queries through the commons-dbutils QueryRunner with four extras: paged queries, queries
 * capped at a maximum row count, queries whose `?` placeholders are replaced by inline literals,
 * and queries run with Oracle's `_optimizer_use_feedback` session setting turned off and then back
 * on. The paged and capped methods follow one path. They take a connection from the DataSource,
 * prepare and bind the caller's SQL, and hand that statement to a factory. The factory returns a
 * possibly different statement plus its result set. The result set goes to the handler, then
 * everything is closed. SQL errors pass through dbutils `rethrow`, which adds the SQL and
 * parameters to the message.
 */
package jp.co.belrario.si.fw.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import jp.co.belrario.si.fw.db.pager.LimitedCondition;
import jp.co.belrario.si.fw.db.pager.LimitedResultSetFactory;
import jp.co.belrario.si.fw.db.pager.PagerCondition;
import jp.co.belrario.si.fw.db.pager.PagerResultSetFactory;
import jp.co.belrario.si.fw.db.pager.StatmentResultSet;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * QueryRunnerの拡張クラス
 */
public class QueryRunnerEx extends QueryRunner {

	/**
	 * Used only to log failures when the optimizer feedback setting cannot be changed.
	 */
	private Logger log = Logger.getLogger(getClass());

    /**
     * DataSourceを与えて QueryRunner インスタンスを構築します。
     *
     * @param ds 使用する {@link DataSource}.
     */
    public QueryRunnerEx( final DataSource ds ) {
        super( ds );
    }

    /**
     * boolean を与えて QueryRunner インスタンスを構築します。
     *
     * @param pmdKnownBroken trueの場合 ParameterMetaData が未サポートとみなされます。
     */
    public QueryRunnerEx( final boolean pmdKnownBroken ) {
        super( pmdKnownBroken );
    }

    /**
     * DataSource と booleanを与えて QueryRunner インスタンスを構築します。
     *
     * @param ds 使用する {@link DataSource}.
     * @param pmdKnownBroken trueの場合 ParameterMetaData が未サポートとみなされます。
     */
    public QueryRunnerEx( final DataSource ds, final boolean pmdKnownBroken ) {
        super( ds, pmdKnownBroken );
    }

    /**
     * ページャーによりクエリーを実行します。
     *
     * @param sql 実行SQL
     * @param orderBy ORDER BY句
     * @param groupBy GROUP BY句
     * @param dto 入力パラメータ
     * @param rsh ResultSetHandler
     * @param params パラメータ
     * @return 処理結果
     * @throws SQLException 例外
     */
    public <T> T queryForPaging(String sql, String orderBy, String groupBy, PagerCondition dto, ResultSetHandler<T> rsh, Object... params) throws SQLException {
        // Taken from the DataSource, so this method needs an instance built with one; the
        // connection is always closed in the finally block below.
        Connection conn = prepareConnection();

        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        T result = null;

        PagerResultSetFactory factory = new PagerResultSetFactory(dto, orderBy, groupBy);

        try {
            // The base statement is bound here, but the factory binds parameters again on every
            // statement it executes, so both must receive the same params.
            stmt = this.prepareStatement(conn, sql);
            this.fillStatement(stmt, params);

            // The factory first runs a count query and may throw PagerMaxCountException before any
            // rows are read.
            StatmentResultSet statmentResultSet = factory.createResultSet(stmt, sql, params);
            // Null when the factory executes the base statement directly without paging;
            // closeQuietly ignores nulls.
            stmt2 = statmentResultSet.getStatement();
            rs = this.wrap(statmentResultSet.getResultSet());

            result = rsh.handle(rs);

        } catch (SQLException e) {
            this.rethrow(e, sql, params);

        } finally {
            // Closed in order: result set, both statements, then the connection; errors while
            // closing are swallowed.
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(stmt);
            DbUtils.closeQuietly(stmt2);
            DbUtils.closeQuietly(conn);
        }

        return result;
    }

    /**
     * リミットにより最大件数制限をしたクエリーを実行します。
     * 最大件数オーバー時の処理を変更したい場合は、<br />
     * <code>queryLimited(String, ResultSetHandler, LimitedCondition, Object...)</code>
     * を使用してください。
     *
     * @param sql 実行SQL
     * @param rsh ResultSetHandler
     * @param maxCount 最大件数
     * @param params パラメータ
     * @return 処理結果
     * @throws SQLException 例外
     * @throws PagerMaxCountException ページャー最大件数例外
     */
    public <T> T queryLimited(String sql, ResultSetHandler<T> rsh, int maxCount, Object... params) throws SQLException {

        // Without this call maxCount would stay at NONE_LIMIT (-1).
        LimitedCondition cond = new LimitedCondition();
        cond.setMaxCount(maxCount);

        return this.queryLimited(sql, rsh, cond, params);
    }

    /**
     * リミットにより最大件数制限をしたクエリーを実行します。
     * <code>LimitedCondition</code>で最大件数、<br />
     * または最大件数オーバー時の処理を変更したい場合は、
     * <code>DisplayToMaxLimitedCondition</code>に変更してください
     *
     * @param sql 実行SQL
     * @param rsh ResultSetHandler
     * @param dto 入力パラメータ
     * @param params パラメータ
     * @return 処理結果
     * @throws SQLException 例外
     * @throws PagerMaxCountException ページャー最大件数例外
     */
    public <T> T queryLimited(String sql, ResultSetHandler<T> rsh, LimitedCondition dto, Object... params) throws SQLException {
        Connection conn = prepareConnection();

        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        T result = null;

        LimitedResultSetFactory factory = new LimitedResultSetFactory(dto);

        try {
            stmt = this.prepareStatement(conn, sql);
            this.fillStatement(stmt, params);

            // The maximum is passed explicitly as well as inside dto.
            StatmentResultSet srs = factory.createResultSet(stmt, sql, dto.getMaxCount(), params);
            stmt2 = srs.getStatement();
            rs = this.wrap(srs.getResultSet());

            result = rsh.handle(rs);

        } catch (SQLException e) {
            this.rethrow(e, sql, params);

        } finally {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(stmt);
            DbUtils.closeQuietly(stmt2);
            DbUtils.closeQuietly(conn);
        }

        return result;
    }

    /**
     * バインド変数を使わないクエリーを実行する。
     *
     * @param sql 実行SQL
     * @param rsh ResultSetHandler
     * @param params パラメータ
     * @throws SQLException
     */
    public <T> T queryWithoutBind(String sql, ResultSetHandler<T> rsh, Object... params) throws SQLException {
        Connection conn = prepareConnection();
        // The connection comes from the DataSource, so this call owns it and asks for it to be
        // closed.
        return queryWithoutBind(conn, true, sql, rsh, params);
    }

    /**
     * バインド変数を使わないクエリーを実行する。
     *
     * @param conn 使用するDBのコネクション
     * @param sql 実行SQL
     * @param rsh ResultSetHandler
     * @param params パラメータ
     * @throws SQLException
     */
    public <T> T queryWithoutBind(Connection conn, String sql, ResultSetHandler<T> rsh, Object... params) throws SQLException {
        // The caller supplied the connection and keeps ownership, so it is left open.
        return queryWithoutBind(conn, false, sql, rsh, params);
    }

    /**
     * バインド変数を使わないクエリーを実行する。
     *
     * @param conn 使用するDBのコネクション
     * @param closeConn trueの場合、メソッドのチェーン終了時に当該コネクションをcloseする
     * @param sql 実行SQL
     * @param rsh ResultSetHandler
     * @param params パラメータ
     * @throws SQLException
     */
    public <T> T queryWithoutBind(Connection conn, boolean closeConn, String sql, ResultSetHandler<T> rsh, Object... params)
    throws SQLException {

        // With no connection there is nothing to close, so this throws at once.
        if (conn == null) {
            throw new SQLException("Null connection");
        }

        // An owned connection is closed before throwing, so early validation failures do not leak
        // it.
        if (sql == null) {
            if (closeConn) {
                this.close(conn);
            }
            throw new SQLException("Null SQL statement");
        }

        if (rsh == null) {
            if (closeConn) {
                this.close(conn);
            }
            throw new SQLException("Null ResultSetHandler");
        }

        Statement stmt = null;
        ResultSet rs = null;
        T result = null;
        // Declared outside the try so the catch can report the rewritten SQL rather than the
        // original.
        StringBuffer replacedSql = new StringBuffer();

        try {

            stmt = conn.createStatement();

            // Every `?` in the text is replaced, including ones inside quoted literals or
            // comments. params must have at least as many entries as there are `?` characters, or
            // the lookup below throws ArrayIndexOutOfBoundsException. For example, `name = ? AND
            // id = ?` with params "O'Neil" and 5 becomes `name = 'O''Neil' AND id = 5`.
            Matcher m = Pattern.compile("\\?").matcher(sql);
            int matchCount = 0;
            while (m.find()) {
                Object param = params[matchCount++];

                if (param == null) {
                    m.appendReplacement(replacedSql, "NULL");
                } else if (param instanceof Number) {
                    m.appendReplacement(replacedSql, param.toString());
                } else if (param instanceof Timestamp) {
                    // Only the calendar date in the JST zone is kept, giving `TO_DATE('yyyyMMdd',
                    // 'YYYYMMDD')`; the time of day is dropped.
                    String d = DateFormatUtils.format((Timestamp) param, "yyyyMMdd", TimeZone.getTimeZone("JST"));
                    m.appendReplacement(replacedSql, new StringBuilder("TO_DATE('").append(d).append("', 'YYYYMMDD')").toString());
                } else {
                    // Any other type is inlined as a quoted string of its toString value.
                    String s = param.toString();
                    // Oracleのエスケープ
                    s = s.replaceAll("'",  "''");
                    // 置換文字列用のエスケープ
                    s = s.replaceAll("\\\\", "\\\\\\\\");
                    // appendReplacement treats backslash and `$` as special in its replacement
                    // text, so both are escaped after the quotes are doubled; backslashes must be
                    // escaped before `$`, or the backslashes added for `$` would be doubled too.
                    s = s.replaceAll("\\$", "\\\\\\$");
                    m.appendReplacement(replacedSql, new StringBuilder("'").append(s).append("'").toString());
                }
            }
            // Copies the SQL text after the last `?`, or the whole string when there are none.
            m.appendTail(replacedSql);

            rs = this.wrap(stmt.executeQuery(replacedSql.toString()));

            result = rsh.handle(rs);

        } catch (SQLException e) {
            this.rethrow(e, replacedSql.toString(), params);

        } finally {

            // The nested finally still closes the statement and the connection if closing the
            // result set throws.
            try {
                this.close(rs);
            } finally {
                this.close(stmt);
                if (closeConn) {
                    this.close(conn);
                }
            }
        }

        return result;
    }

    /**
     * カーディナリティ・フィードバックを使わないクエリーを実行する。
     *
     * @param sql 実行SQL
     * @param rsh ResultSetHandler
     * @param params パラメータ
     * @return 処理結果
     * @throws SQLException
     */
    public <T> T queryWithoutCardinalityFeedback(String sql, ResultSetHandler<T> rsh, Object... params) throws SQLException {

        // One connection must carry the setting change, the query, and the reset, because alter
        // session affects only that session.
        Connection conn = this.prepareConnection();

        //カーディナリティ・フィードバックの停止
        this.executeAlterOptimizerUseFeedback(conn, false);

        T result = null;
        try {
            // The dbutils overload that takes a connection does not close it, so it is closed in
            // the finally block below.
            result = this.query(conn, sql, rsh, params);
        } catch (SQLException ex) {
            throw ex;
        } finally {
            //カーディナリティ・フィードバックを有効に戻す
            this.executeAlterOptimizerUseFeedback(conn, true);
            // The setting is re-enabled before the connection is closed, so the session is not
            // left with feedback off.
            DbUtils.closeQuietly(conn);
        }

        return result;
    }

    /**
     * Builds `alter session set "_optimizer_use_feedback"=false` (or `=true`). Failures are only
     * logged, so the query still runs with whatever setting is in force.
     */
    private void executeAlterOptimizerUseFeedback(Connection conn, boolean useFeedback) {
        Statement stmt = null;

        String sql = new StringBuilder("alter session set \"_optimizer_use_feedback\"=").append(useFeedback).toString();

        try {
            stmt = conn.createStatement();
            stmt.executeQuery(sql);

        } catch (SQLException e) {
            log.error("カーディナリティ・フィードバックを設定に失敗", e);

        } finally {
            DbUtils.closeQuietly(stmt);
        }
    }
}
