package jp.co.belrario.si.fw.db.pager;

import java.io.Serializable;

public class LimitedCondition implements Serializable {

    /** 設定なし */
    public static final int NONE_LIMIT = -1;

    private static final long serialVersionUID = 1L;

    /** 件数 */
    private int count;
    /** 最大件数 */
    private int maxCount = NONE_LIMIT;

    /**
     * countを取得します。
     * @return count
     */
    public int getCount() {
        return count;
    }
    /**
     * countを設定します。
     * @param total the count to set
     */
    public void setCount(int total) {
        this.count = total;
    }
    /**
     * maxCountを取得します。
     * @return maxCount
     */
    public int getMaxCount() {
        return maxCount;
    }
    /**
     * maxCountを設定します。
     * @param maxCount the maxCount to set
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
