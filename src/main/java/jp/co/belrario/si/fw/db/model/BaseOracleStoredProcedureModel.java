/*
 * Plain data holder for a stored-procedure result: a display status, a message code, an SQL code
 * and an output message, each only stored and returned by its getter and setter with no checks.
 */
package jp.co.belrario.si.fw.db.model;

/**
 * ストアドプロシージャ用データモデル
 *
 */
public class BaseOracleStoredProcedureModel extends IStoredProcedureModel {

    /** メッセージ表示区分 */
    private int rnStatus;
    /** メッセージコード */
    private String rsErrcd;
    /** SQLコード */
    private int rnSqlcd;
    /** 出力メッセージ */
    private String rsMsg;

    public int getRnStatus() {
        return rnStatus;
    }
    public void setRnStatus(int rnStatus) {
        this.rnStatus = rnStatus;
    }
    public String getRsErrcd() {
        return rsErrcd;
    }
    public void setRsErrcd(String rsErrcd) {
        this.rsErrcd = rsErrcd;
    }
    /**
     * Int fields default to 0, so a zero here looks the same as never having been set.
     */
    public int getRnSqlcd() {
        return rnSqlcd;
    }
    public void setRnSqlcd(int rnSqlcd) {
        this.rnSqlcd = rnSqlcd;
    }
    public String getRsMsg() {
        return rsMsg;
    }
    public void setRsMsg(String rsMsg) {
        this.rsMsg = rsMsg;
    }

}
