/*
 * Counts and optionally windows a base SELECT for row-number paging. createResultSet first runs
 * `SELECT count(*) FROM (base)` with the same parameters and stores the count in the dto. It then
 * enforces the maximum count and either executes the caller's statement directly or builds a
 * ROW_NUMBER wrapper with a BETWEEN filter on a new statement from the same connection. The
 * returned StatmentResultSet carries that new statement so the caller can close it. The dto is
 * changed along the way: count, offset and, for display-to-max conditions, the completed flag and
 * the actual count.
 */
package jp.co.belrario.si.fw.db.pager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * ResultSetを作成するFactory
 *
 */
public class PagerResultSetFactory {

    /** ロガー */
    private final Logger LOGGER = Logger.getLogger(this.getClass());

    /** FROM句の候補(単語としてのFROM) */
    private static final Pattern FROM_PATTERN = Pattern.compile("\\bFROM\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Shared with the caller and updated in place; createResultSet casts it to PagerCondition, and
     * to DisplayToMaxPagerCondition where applicable.
     */
    protected LimitedCondition dto;

    /**
     * Null or blank values leave out the ORDER BY or PARTITION BY inside the ROW_NUMBER clause.
     */
    private String orderBy;
    private String groupBy;

    /**
     * コンストラクタ
     * @param dto 入力パラメータ
     * @param orderBy ORDER BY句
     */
    public PagerResultSetFactory(LimitedCondition dto, String orderBy) {
        this(dto, orderBy, null);
    }

    /**
     * コンストラクタ
     * @param dto 入力パラメータ
     * @param orderBy ORDER BY句
     * @param groupBy GROUP BY句
     */
    public PagerResultSetFactory(LimitedCondition dto, String orderBy, String groupBy) {
        this.dto = dto;
        this.orderBy = orderBy;
        this.groupBy = groupBy;
    }

    /**
     * 指定したSQLの件数が最大件数を超えるかどうかチェックを行い、ResultSetを返します
     *
     * @param ps
     * @param sql
     * @param params パラメータ
     * @return 処理結果
     * @throws SQLException 例外
     * @throws PagerMaxCountException ページャー最大件数例外
     */
    public StatmentResultSet createResultSet(PreparedStatement ps, String sql, Object[] params) throws SQLException, PagerMaxCountException {

        // 完了フラグ初期化
        if (this.dto instanceof DisplayToMaxPagerCondition) {
            ((DisplayToMaxPagerCondition)this.dto).setCompleted(true);
        }

        // When sql is null, the driver's toString of the statement is used as the base SQL.
        String baseSQL = null;

        if (sql != null) {
            baseSQL = sql;
        } else {
            baseSQL = ps.toString();
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder("Pager base SQL : ").append(baseSQL).toString());
        }

        // 基準SQLから件数取得
        this.dto.setCount(this.getCount(ps, baseSQL, params));

        // Over the limit, a display-to-max condition is capped instead of failing. For example,
        // count 1200 with max 1000 sets completed false, actualCount 1200 and count 1000.
        if (this.dto.getCount() > this.dto.getMaxCount()) {
            // 最大件数を超える場合は例外を投げるが、最大件数の表示を行う場合は表示オブジェクトに処理がきている場合はフラグ設定後にそのまま処理を続ける。
            if (this.dto instanceof DisplayToMaxPagerCondition) {
                DisplayToMaxPagerCondition iDto = (DisplayToMaxPagerCondition) this.dto;
                if (iDto.isDisplayToMax()) {
                    iDto.setCompleted(false);
                    iDto.setActualCount(this.dto.getCount());
                    iDto.setCount(iDto.getMaxCount());
                } else {
                    throw new PagerMaxCountException();
                }
            } else {
                throw new PagerMaxCountException();
            }
        }

        StatmentResultSet result = new StatmentResultSet();

        // ページングなし
        PagerCondition pc = (PagerCondition) this.dto;
        // With no positive limit or a negative offset, the caller's statement is rebound and run
        // as is; the statement field is null because the caller already owns ps.
        if (pc.getLimit() <= 0 || pc.getOffset() <= -1) {
            if (params != null) {
                this.fillStatement(ps, params);
            }

            result.setStatement(null);
            result.setResultSet(ps.executeQuery());
            return result;
        }

        // Offsets are 1-based. An offset past the row count is stepped back one page at a time
        // until it is below the count or reaches 1. For example, count 25, limit 10 and offset 41
        // give 31, then 21, which shows rows 21 to 25. A count of 0 always ends at 1.
        if (pc.getOffset() > 1) { // オフセットが件数を超えている場合は補正する
            if (this.dto.getCount() < pc.getOffset()) {
                int newOffset = pc.getOffset() - pc.getLimit();
                while (newOffset != 1 && newOffset >= this.dto.getCount()) {
                    newOffset = this.dto.getCount() > 0 && newOffset - pc.getLimit() > 0 ? newOffset - pc.getLimit() : 1;
                }
                pc.setOffset(newOffset);
            }
        }

        // ページング補正範囲内
        String limitOffsetSql = this.makeLimitOffsetSql(baseSQL, pc.getLimit(), pc.getOffset());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder("Pager execute SQL : ").append(limitOffsetSql).toString());
        }

        // 実際のページング範囲を取得

        PreparedStatement psLimitOffset = null;
        try {
            // A new statement on the caller's connection; it is bound separately because the
            // wrapper keeps the same placeholders in the same order.
            psLimitOffset = ps.getConnection().prepareStatement(limitOffsetSql);
            if (params != null) {
                this.fillStatement(psLimitOffset, params);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(new StringBuilder("Pager prepared SQL : ").append(psLimitOffset.toString()).toString());
            }
            result.setStatement(psLimitOffset);
            result.setResultSet(psLimitOffset.executeQuery());

        } catch (SQLException ex) {
            // Closed here only on failure; on success it is returned so the caller closes it.
            DbUtils.closeQuietly(psLimitOffset);
            throw ex;
        }

        return result;
    }

    /**
     * 指定BaseSQLをLIMIT OFFSET付きのSQLに変換します
     * @param baseSQL 対象SQL
     * @param limit 取得件数
     * @param offset 開始行
     * @return 結果
     */
    protected String makeLimitOffsetSql(String baseSQL, int limit, int offset) {

        // With limit 10 and offset 21, this yields `SELECT * FROM (<base with ROW#>) WHERE ROW#
        // BETWEEN 21 AND 30 ORDER BY ROW#`.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("SELECT * FROM (");
        sqlBuf.append(this.appendRowNumber(baseSQL));
        sqlBuf.append(") WHERE ROW# BETWEEN ");
        sqlBuf.append(offset);
        sqlBuf.append(" AND ");
        sqlBuf.append(offset + limit - 1);
        sqlBuf.append(" ORDER BY ROW#");

        return sqlBuf.toString();
    }

    /**
     * 指定SQLのFROM句の前に行番号を取得する列を追加します
     * @param baseSQL 対象SQL
     * @return 結果SQL
     */
    protected String appendRowNumber(String baseSQL) {

        StringBuffer sqlBuf = new StringBuffer();

        // 括弧(副問合せ)の外にある最初のFROM句の位置
        Matcher m = FROM_PATTERN.matcher(baseSQL);
        // Picks the first FROM whose preceding text has balanced parentheses, so FROM inside
        // select-list subqueries is skipped; parentheses in string literals are counted too. The
        // base SQL must contain such a FROM, or substring below throws
        // StringIndexOutOfBoundsException.
        int pos = -1;
        while (pos == -1 && m.find()) {
            String head = baseSQL.substring(0, m.start());
            if (StringUtils.countMatches(head, "(") == StringUtils.countMatches(head, ")")) {
                pos = m.start();
            }
        }
        // For `SELECT a, b FROM t` with orderBy `a`, this produces `SELECT a, b ,ROW_NUMBER() OVER
        // ( ORDER BY a) ROW# FROM t`.
        StringBuffer select = new StringBuffer(baseSQL.substring(0, pos));
        select.append(",ROW_NUMBER() OVER (");

        // PARTITION BY restarts the numbering for each group, so ROW# BETWEEN then selects rows by
        // position within every group.
        if (this.groupBy != null && this.groupBy.trim().length() > 0) {
            select.append(" PARTITION BY ");
            select.append(this.groupBy);
        }

        if (this.orderBy != null && this.orderBy.trim().length() > 0) {
            select.append(" ORDER BY ");
            select.append(this.orderBy);
        }

        select.append(") ROW# ");

        sqlBuf.append(select);
        sqlBuf.append(baseSQL.substring(pos));

        return sqlBuf.toString();
    }

    /**
     * 指定したSQLの件数を取得します
     * @param ps PreparedStatement
     * @param baseSQL 実行SQL
     * @param params パラメータ
     * @return 処理結果
     * @throws SQLException
     */
    protected int getCount(PreparedStatement ps, String baseSQL, Object[] params) throws SQLException {

        // Wraps the base SQL unchanged, so the same parameters bind in the same positions.
        String countSQL = this.makeCountSql(baseSQL);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(new StringBuilder("Pager execute SQL : ").append(countSQL).toString());
        }

        PreparedStatement psCount = null;
        ResultSet rs = null;
        try {
            psCount = ps.getConnection().prepareStatement(countSQL);
            if (params != null) {
                this.fillStatement(psCount, params);
            }

            rs = psCount.executeQuery();
            // A count query that returns no row is reported as an SQLException.
            if(rs.next()) {
                return rs.getInt(1);
            } else {
                throw new SQLException("[Pager]Result not found.");
            }

        } finally {
            if (rs != null) {
                rs.close();
            }
            if (psCount != null) {
                psCount.close();
            }
        }
    }

    /**
     * For example, `SELECT a FROM t` becomes `SELECT count(*) FROM (SELECT a FROM t)`.
     */
    protected String makeCountSql(String baseSQL) {

        StringBuffer sqlBuf = new StringBuffer("SELECT count(*) FROM (");
        sqlBuf.append(baseSQL);
        sqlBuf.append(")");

        return sqlBuf.toString();
    }

    /**
     * Binds params to 1-based positions; a null array binds nothing, and null elements are bound
     * as SQL NULL of type VARCHAR.
     */
    public void fillStatement(PreparedStatement stmt, Object[] params) throws SQLException {

        if (params == null) {
            return;
        }

        for (int i = 0; i < params.length; i++) {
            if (params[i] != null) {
                stmt.setObject(i + 1, params[i]);

            } else {
                stmt.setNull(i + 1, Types.VARCHAR);
            }
        }
    }
}
