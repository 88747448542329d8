/*
 * Serializable result container for field errors keyed by field name, action errors, and action
 * messages, each held as MessageBean entries. Every collection starts as null and is stored by
 * reference through its setter. A reader must therefore treat null as "none" and will see any
 * later changes to the collection that was passed in. The map holds at most one MessageBean per
 * field name.
 */
package jp.co.belrario.si.fw.message;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * サービスの検証結果.<br/>
 * フィールドエラー、アクションエラー、アクションメッセージを保持する.<br/>
 * 該当がない場合はnullのままでよい.<br/>
 *
 */
public class ValidationPack implements Serializable {

    /** シリアルUID */
    private static final long serialVersionUID = 1L;

    /** フィールドエラー(フィールド名とメッセージ) */
    private Map<String, MessageBean> fieldErrors;

    /** アクションエラー */
    private List<MessageBean> actionErrors;

    /** アクションメッセージ */
    private List<MessageBean> actionMessages;

    /**
     * @return フィールドエラー
     */
    public Map<String, MessageBean> getFieldErrors() {
        // Null when no field errors were set.
        return fieldErrors;
    }

    /**
     * @param fieldErrors フィールドエラー
     */
    public void setFieldErrors(Map<String, MessageBean> fieldErrors) {
        this.fieldErrors = fieldErrors;
    }

    /**
     * @return アクションエラー
     */
    public List<MessageBean> getActionErrors() {
        // Null unless set; the order is that of the list that was given.
        return actionErrors;
    }

    /**
     * @param actionErrors アクションエラー
     */
    public void setActionErrors(List<MessageBean> actionErrors) {
        this.actionErrors = actionErrors;
    }

    /**
     * @return アクションメッセージ
     */
    public List<MessageBean> getActionMessages() {
        // Null unless set; the list is returned as stored, not copied.
        return actionMessages;
    }

    /**
     * @param actionMessages アクションメッセージ
     */
    public void setActionMessages(List<MessageBean> actionMessages) {
        this.actionMessages = actionMessages;
    }
}
