/*
 * Base class for the Struts2 actions, mapped to the root namespace with the "default" parent
 * package and the "myStack" interceptor stack. The framework hands in the session map through
 * SessionAware, and the login user context is stored and read in that map under
 * UserContextSupport.KEY. The message helpers turn message IDs into resource text with getText
 * before handing it to ActionSupport. The "ForIdNothing" variants pass text through unchanged.
 * populateMessages moves a ValidationPack's field errors, action errors and action messages onto
 * the action using these helpers. A Spring-injected ThreadUserContext is exposed alongside the
 * session.
 */
package jp.co.belrario.si.fw.action;

import com.opensymphony.xwork2.ActionSupport;

import java.util.List;
import java.util.Map;

import jp.co.belrario.si.fw.context.ThreadUserContext;
import jp.co.belrario.si.fw.context.UserContextSupport;
import jp.co.belrario.si.fw.message.MessageBean;
import jp.co.belrario.si.fw.message.ValidationPack;
import jp.co.belrario.si.fw.tags.Functions;

import org.apache.struts2.convention.annotation.InterceptorRef;
import org.apache.struts2.convention.annotation.InterceptorRefs;
import org.apache.struts2.convention.annotation.Namespace;
import org.apache.struts2.convention.annotation.ParentPackage;
import org.apache.struts2.interceptor.SessionAware;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * アクションのベース.<br/>
 * 共通機能を提供する.<br/>
 *
 */
@Namespace("/")
@ParentPackage("default")
@InterceptorRefs(@InterceptorRef("myStack"))
public abstract class BaseActionSupport extends ActionSupport implements SessionAware {

    /**
     * シリアルUID
     */
    private static final long serialVersionUID = 3297162874917767436L;

    /** ログインエラー戻り値 */
    public static final String LOGIN_ERROR = "loginError";

    /** メッセージ表示 */
    public static final String MESSAGE = "message";

    /** 画面クローズのみ */
    public static final String MESSAGE_AND_CLOSE = "messageAndClose";

    /** 検索の画面遷移 */
    public static final String SEARCH = "search";

    /** ダウンロード用つりかえ先 */
    public static final String DOWNLOAD = "download";

    /** スレッドごとのユーザー情報コンテキスト */
    @Autowired ThreadUserContext threadUserContext;

    /**
     * セッションマップ.<br/>
     * SessionAwareインターフェースから取得されるので、ここで宣言。<br/>
     */
    protected Map<String, Object> session;

    /**
     * 数値を小数点付きでフォーマットする<br/>
     * @param number 変換もと
     * @return フォーマット後文字列
     */
    public String decimalFormat(Number number) {
        // Formatting is delegated to the shared Functions helper, so pages reach it through the
        // action and produce the same output as the tag function.
        return Functions.decimalFormat(number);
    }

    /**
     * ログイン情報を取得する.<br/>
     * セッションに保持したユーザー情報を返す.<br/>
     * @return ログイン情報
     */
    @SuppressWarnings("unchecked")
    protected UserContextSupport getUserContext() {
        // Returns null when nothing is stored under the key, for example before login. It needs
        // setSession to have run first, or session is null here.
        return (UserContextSupport) session.get(UserContextSupport.KEY);
    }

    /**
     * ログイン情報をセッションに設定する
     * @param uc セットする新しいユーザー情報
     */
    @SuppressWarnings("unchecked")
    protected void setUserContextToSession(UserContextSupport uc) {
        // Replaces any user context already stored, so a later getUserContext in the same session
        // returns uc.
        session.put(UserContextSupport.KEY, uc);
    }

    /**
     * セッション設定用セッター.<br/>
     *
     * @see org.apache.struts2.interceptor.SessionAware#setSession(java.util.Map)
     */
    @Override
    public void setSession(Map<String, Object> session) {
        // Holds the framework's map itself, so puts made through it reach the session.
        this.session = session;
    }

    /**
     * 動的なメッセージ生成に対応したヘルパー.<br/>
     * MessageBeanをもつvpからエラーを生成する.<br/>
     * 順番は <br/>
     * 1.フィールドエラー <br/>
     * 2.アクションエラー <br/>
     * 3.アクションメッセージ <br/>
     * @param vp 入力エラーメッセージをもつvp
     */
    public void populateMessages(ValidationPack vp) {
        // Field errors are copied first, one entry per key. The two-argument addFieldError called
        // below is the inherited one, not the varargs overload, so the resolved text is stored
        // as-is.
        Map<String, MessageBean>fieldErrors = vp.getFieldErrors();
        if (fieldErrors != null) {
            for (String field : fieldErrors.keySet()) {
                addFieldError(field, getMessageText(fieldErrors.get(field)));
            }
        }
        // A null list is skipped. Text is already resolved, so the IdNothing variant avoids
        // looking it up a second time.
        List<MessageBean>actionErrors = vp.getActionErrors();
        if (actionErrors != null) {
            for (MessageBean mb : actionErrors) {
                addActionErrorForIdNothing(getMessageText(mb));
            }
        }
        // Messages come last, keeping the documented order of field errors, action errors and
        // action messages.
        List<MessageBean>actionMessages = vp.getActionMessages();
        if (actionMessages != null) {
            for (MessageBean mb : actionMessages) {
                addActionMessageForIdNothing(getMessageText(mb));
            }
        }
    }

    /**
     * MessageBeanの表示文言を取得する.<br/>
     * メッセージIDの場合はパラメータ付きで文言を引き、そうでなければそのままの文字列を返す.<br/>
     * @param mb メッセージ
     * @return 表示文言
     */
    private String getMessageText(MessageBean mb) {
        // For a bean flagged as an ID, the ID is looked up with its params, for example a key and
        // {"10"} filling {0}. Otherwise the messageId field already carries the literal text to
        // show.
        if (mb.isMessageId()) {
            return getText(mb.getMessageId(), mb.getParams());
        }
        return mb.getMessageId();
    }

    /**
     * Because this override resolves its argument as a key, callers holding finished text must use
     * addActionErrorForIdNothing instead.
     */
    @Override
    public void addActionError(String messageId) {
        super.addActionError(getText(messageId));
    }

    /**
     * The params fill the placeholders of the resource text in order.
     */
    public void addActionError(String messageId, String... params) {
        super.addActionError(getText(messageId, params));
    }

    /**
     * Adds the message unchanged, with no resource lookup.
     */
    public void addActionErrorForIdNothing(String message) {
        super.addActionError(message);
    }

    /**
     * As with addActionError, the argument is treated as a key, and finished text goes through
     * addActionMessageForIdNothing.
     */
    @Override
    public void addActionMessage(String messageId) {
        super.addActionMessage(getText(messageId));
    }

    /**
     * The params fill the placeholders of the resource text in order.
     */
    public void addActionMessage(String messageId, String... params) {
        super.addActionMessage(getText(messageId, params));
    }

    /**
     * Adds the message unchanged, with no resource lookup.
     */
    public void addActionMessageForIdNothing(String message) {
        super.addActionMessage(message);
    }

    /**
     * Only calls with at least one extra argument reach this overload. A plain (field, text) call
     * binds to the inherited method.
     */
    public void addFieldError(String fieldName, String messageId, String... params) {
        super.addFieldError(fieldName, getText(messageId, params));

    }

    /**
     * @return threadUserContext
     */
    public ThreadUserContext getThreadUserContext() {
        // Returns the Spring-injected bean, which holds per-thread user data separate from the
        // session.
        return threadUserContext;
    }

}
