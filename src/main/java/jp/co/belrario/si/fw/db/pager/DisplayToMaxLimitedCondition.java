/*
 * Limited-query condition with two extra flags: whether an over-limit result is cut to the maximum
 * instead of failing, and whether the result was complete.
 */
package jp.co.belrario.si.fw.db.pager;

public class DisplayToMaxLimitedCondition extends LimitedCondition {

    private static final long serialVersionUID = 1L;

    /** 最大件数を超えた場合に最大件数を表示するフラグ */
    private boolean displayToMax = false;
    /** 完了フラグ true:完了 false:未完了   */
    private boolean completed = true;

    public boolean isDisplayToMax() {
        return displayToMax;
    }
    public void setDisplayToMax(boolean displayToMax) {
        this.displayToMax = displayToMax;
    }
    public boolean isCompleted() {
        return completed;
    }
    /**
     * LimitedResultSetFactory sets this to false on over-limit; otherwise the default true stays.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

}
