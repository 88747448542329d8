/*
 * Lets a Struts request reach its action only when the session holds a "userContext" object,
 * unless the request path is on an exclusion list. init turns the comma-separated excludeURLs
 * setting into that list, so it must run before intercept. intercept reduces the request URI to
 * the path after the context path, without any ";jsessionid" suffix, and compares it with the
 * list. A request with no context gets the "notLoggedIn" result. Otherwise the context is placed
 * in the action's thread user context and the action runs.
 */
package jp.co.belrario.si.fw.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.belrario.si.fw.action.BaseActionSupport;
import jp.co.belrario.si.fw.action.DownloadActionSupport;
import jp.co.belrario.si.fw.action.JSONActionSupport;
import jp.co.belrario.si.fw.context.UserContextSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 未ログインチェックインターセプタ.
 *
 */
public class LoginCheckInterceptor extends AbstractInterceptor {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	/** 追加するサフィックス */
	private static final String ACTION_SUFFIX = ".action";


	private static final String FORWARD_IN_CASE_OF_LOGIN_ERROR = "notLoggedIn";

	private static final long serialVersionUID = 1L;

	/** 非ログインチェック除外URLs(カンマ区切りで表記) */
	private String excludeURLs;

	/** 非ログインチェック除外URLs(分割後の値を格納) */
	private String[] excludeURLArray;

	/**
	 * リクエストURLで非ログインチェック対象外として扱う文字列をパースし、保持.
	 */
	@Override
	public void init() {

		// split drops empty tokens but does not trim spaces, so "/a.action, /b" keeps a leading
		// space on the second entry. Each entry then gets ".action" appended if missing.
		excludeURLArray = StringUtils.split(excludeURLs, ",");

		for(int i=0; i<excludeURLArray.length; i++) {

			// 末尾が".action"で無い場合は、追加
			if(!excludeURLArray[i].endsWith(ACTION_SUFFIX)){
				excludeURLArray[i] = excludeURLArray[i] + ACTION_SUFFIX;
			}
		}
	}

	@Override
    public String intercept(ActionInvocation invocation) throws Exception {

		HttpServletRequest request = ServletActionContext.getRequest();

		// getSession() creates a session when none exists, so a first visit gets an empty session
		// and fails the check below.
		HttpSession session = request.getSession();


		// コンテキストパスを除いて実際にリクエストされたActionを特定
		String contextPath = request.getContextPath();

		// リクエストURLを取得
		String requestURI = request.getRequestURI();

		// contextPath以降の文字列を取得
		String actionURL = StringUtils.removeStart(requestURI, contextPath);

		// JSESSIONIDが付加された場合は、これを除外(例：/xxx.js;jsessionid=xxxxx)
		int jsessionIdStart = actionURL.indexOf(";");
		// "/app/menu.action;jsessionid=ABC" with context "/app" becomes
		// "/menu.action;jsessionid=ABC" and then "/menu.action".
		if(jsessionIdStart > 0){
			actionURL = actionURL.substring(0, jsessionIdStart);
		}

		// 処理対象外のActionだった場合は、その時点でチェックを終える。
		for(int i=0; i<excludeURLArray.length; i++){
			// The match is exact and case-sensitive, so entries must start with "/", as in
			// "/login.action".
			if(actionURL.equals(excludeURLArray[i])){
				log.debug("除外URL -> " + actionURL);
				return invocation.invoke();
			}
		}

		// セッションからログイン済みかをチェック
		UserContextSupport uc = (UserContextSupport) session.getAttribute("userContext");

		if (uc == null) {
			log.info("セッションタイムアウト、もしくは、直接URLが参照された");

	        // The requested path is kept on the request for whatever the "notLoggedIn" result
	        // renders.
	        request.setAttribute("actionUrl", actionURL);

			// 未ログインの場合は、未ログイン用の遷移先へ
			return FORWARD_IN_CASE_OF_LOGIN_ERROR;
		}

		Object action = invocation.getAction();

		// 各サービスにユーザコンテキストをセット
		if (action instanceof BaseActionSupport) {
			((BaseActionSupport)invocation.getAction()).getThreadUserContext().setUserContext(uc);

			if (action instanceof JSONActionSupport) {
				return invocation.invoke();
			}
		} else
		if (action instanceof DownloadActionSupport) {
			((DownloadActionSupport)invocation.getAction()).getThreadUserContext().setUserContext(uc);
		}

		// Actions of any other type run without receiving the user context.
		return invocation.invoke();
    }

	/**
	 * 非ログインチェック除外URLsを取得.
	 *
	 * @return 非ログインチェック除外URLs
	 */
	public String getExcludeURLs() {
		return excludeURLs;
	}

	/**
	 * 非ログインチェック除外URLsを設定.
	 *
	 * @param excludeURLs 非ログインチェック除外URLs
	 */
	public void setExcludeURLs(String excludeURLs) {
		this.excludeURLs = excludeURLs;
	}
}
