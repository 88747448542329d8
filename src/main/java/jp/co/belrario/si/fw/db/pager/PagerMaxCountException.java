/*
 * Unchecked exception marking a count over the allowed maximum, so callers need not declare it;
 * the no-argument form has no message.
 */
package jp.co.belrario.si.fw.db.pager;

/**
 * 最大カウント件数を超えたことを表す例外
 *
 */
public class PagerMaxCountException extends RuntimeException {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** コンストラクタ */
    public PagerMaxCountException() {
    }

    /**
     * コンストラクタ
     * @param msg エラーメッセージ
     */
    public PagerMaxCountException(String msg) {
        super(msg);
    }
}
