package jp.co.belrario.si.fw.db.pager;

/**
 * ページャ条件.<br/>
 * 取得件数(limit)と開始行(offset、1から数える)を保持する.<br/>
 * limitが0以下の場合はページングしない.<br/>
 */
public class PagerCondition extends LimitedCondition {

    private static final long serialVersionUID = 1L;

    /** 取得件数 */
    private int limit;
    /** 開始行(1から数える) */
    private int offset = 1;

    /**
     * limitを取得します。
     * @return limit
     */
    public int getLimit() {
        return limit;
    }
    /**
     * limitを設定します。
     * @param limit the limit to set
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
    /**
     * offsetを取得します。
     * @return offset
     */
    public int getOffset() {
        return offset;
    }
    /**
     * offsetを設定します。
     * @param offset the offset to set
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
