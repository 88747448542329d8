/*
 * Pager condition with the same display-to-maximum and completion flags as the limited variant,
 * plus a field for the real count when it exceeds the maximum.
 */
package jp.co.belrario.si.fw.db.pager;

public class DisplayToMaxPagerCondition extends PagerCondition {

    private static final long serialVersionUID = 1L;

    /** 最大件数を超えた場合に最大件数を表示するフラグ */
    private boolean displayToMax = false;
    /** 完了フラグ true:完了 false:未完了   */
    private boolean completed = true;
    /** 最大件数を超えた場合の実際のカウント件数   */
    private int actualCount;

    public boolean isDisplayToMax() {
        return displayToMax;
    }
    public void setDisplayToMax(boolean displayToMax) {
        this.displayToMax = displayToMax;
    }
    public boolean isCompleted() {
        return completed;
    }
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
    public int getActualCount() {
        return actualCount;
    }
    /**
     * Int defaults to 0, so 0 means either never recorded or a true count of zero.
     */
    public void setActualCount(int actualCount) {
        this.actualCount = actualCount;
    }
}
