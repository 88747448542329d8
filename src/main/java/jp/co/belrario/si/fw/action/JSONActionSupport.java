/*
 * Base for Struts 2 actions served under the /json namespace, with the json-ext parent package and
 * the myStack interceptor stack; subclasses resolve localized messages through getMessage, which
 * delegates to getText.
 */
package jp.co.belrario.si.fw.action;

import org.apache.struts2.convention.annotation.InterceptorRef;
import org.apache.struts2.convention.annotation.InterceptorRefs;
import org.apache.struts2.convention.annotation.Namespace;
import org.apache.struts2.convention.annotation.ParentPackage;

/**
 * Ajax用JSONアクションベース.<br/>
 * Ajax用アクションで共通処理を行う.<br/>
 *
 */
@Namespace("/json")
@ParentPackage("json-ext")
@InterceptorRefs(@InterceptorRef("myStack"))
public abstract class JSONActionSupport extends BaseActionSupport {

    /**
     * メッセージIDからメッセージを取得する.
     * @param messageId メッセージID
     * @return メッセージ
     */
    protected String getMessage(String messageId) {
        return getText(messageId);
    }

    /**
     * メッセージIDからメッセージを取得する.
     * @param messageId メッセージID
     * @param params パラメータ
     * @return メッセージ
     */
    protected String getMessage(String messageId, String... params) {
        // A call with only an ID resolves to the single-argument overload above; here the
        // parameters fill the message placeholders.
        return getText(messageId, params);
    }
}
