package jp.co.belrario.si.fw.db.pager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * ResultSetとそれを取得したStatementの組.<br/>
 * Statementは呼び出し元がクローズする(元のStatementをそのまま使った場合はnull).<br/>
 */
public class StatmentResultSet {

    /** ResultSetを取得したStatement */
    private PreparedStatement statement;
    /** 取得したResultSet */
    private ResultSet resultSet;

    /**
     * statementを取得します。
     * @return statement
     */
    public PreparedStatement getStatement() {
        return statement;
    }
    /**
     * statementを設定します。
     * @param statement the statement to set
     */
    public void setStatement(PreparedStatement statement) {
        this.statement = statement;
    }
    /**
     * resultSetを取得します。
     * @return resultSet
     */
    public ResultSet getResultSet() {
        return resultSet;
    }
    /**
     * resultSetを設定します。
     * @param resultSet the resultSet to set
     */
    public void setResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }
}
