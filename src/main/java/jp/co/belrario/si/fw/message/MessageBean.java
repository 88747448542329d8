/*
 * Serializable holder for one message. It holds either an ID with string parameters or, when the
 * flag is false, literal display text kept in the same messageId field. The flag defaults to true,
 * so a bean counts as an ID until setMessageIdFlg(false) is called.
 */
package jp.co.belrario.si.fw.message;

import java.io.Serializable;

/**
 * メッセージ情報.<br/>
 * メッセージIDとそのパラメータ、またはメッセージIDを持たない表示文字列を保持する.<br/>
 *
 */
public class MessageBean implements Serializable {

    /** シリアルUID */
    private static final long serialVersionUID = 1L;

    /** メッセージID(メッセージIDでない場合は表示文字列) */
    private String messageId;

    /** メッセージのパラメータ */
    private String[] params;

    /** messageIdがメッセージIDの場合true、表示文字列の場合false */
    private boolean messageIdFlg = true;

    /**
     * @return メッセージIDの場合true、表示文字列の場合false
     */
    public boolean isMessageId() {
        // Callers read this flag to decide whether getMessageId is an ID to look up or text to
        // show as it is.
        return messageIdFlg;
    }

    /**
     * @param messageIdFlg メッセージIDの場合true、表示文字列の場合false
     */
    public void setMessageIdFlg(boolean messageIdFlg) {
        this.messageIdFlg = messageIdFlg;
    }

    /**
     * @return メッセージID(または表示文字列)
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId メッセージID(または表示文字列)
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return メッセージのパラメータ
     */
    public String[] getParams() {
        // May be null. setParams stores the caller's array reference, so later changes to that
        // array show here.
        return params;
    }

    /**
     * @param params メッセージのパラメータ
     */
    public void setParams(String[] params) {
        this.params = params;
    }
}
