/*
 * Servlet filter that configures Log4j once from an XML file when the filter starts. It then tags
 * each request's logging with the URL path, login ID, remote address and session ID through
 * Log4j's MDC. The path of the config file comes from the "LOG4J_FILE" resource key, with the
 * cluster name filled in when one exists. Each request's MDC values are set before the chain runs
 * and removed after it, so pooled threads do not carry them into the next request.
 */
package jp.co.belrario.si.fw.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.belrario.si.fw.context.UserContextSupport;
import jp.co.belrario.si.fw.util.CommonUtil;
import jp.co.belrario.si.fw.util.ResourceFactory;

import org.apache.log4j.MDC;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Log4jのconfigureを行う. <br/>
 * リクエスト情報をMDCへ設定する.
 *
 */
public class Log4jFilter implements Filter {

	private FilterConfig config;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.config = filterConfig;

		String propertiesFilePath = null;

		try {
			//リソースファイルからプロパティファイルのパスを読み込み
			propertiesFilePath =
				ResourceFactory.getResource().getString("LOG4J_FILE");

			//クラスター化の場合は、ファイル名にサーバ名を付加する。
			String workUnitName = CommonUtil.getClusterName();

			if(workUnitName != null){
				// The %WORK_UNIT_NAME% placeholder is only replaced on a cluster, so each server
				// can read its own config file; otherwise the path is used as read.
				propertiesFilePath = propertiesFilePath.replaceAll("%WORK_UNIT_NAME%",workUnitName);
			}

			//クラスター化の場合にわかるようにコンソールにサーバ名を出力。
			System.out.printf("クラスタ名:{%s}\n", workUnitName);

			// DOMConfiguratorで設定を読み込む
			DOMConfigurator.configure(propertiesFilePath);
			System.out.println("Log4j was configured. (DOMConfigurator) "
					+ propertiesFilePath);

		} catch (Throwable ex) {
			// Any Throwable is caught so that a missing or broken config does not stop the filter,
			// and so the web application, from starting; the path may still be null if the
			// resource lookup itself failed.
			System.out.println("The log4j.properties file has not been detected."
					+ propertiesFilePath);
			ex.printStackTrace();
		}

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req  = (HttpServletRequest)request;

		String requestURL = null;
		String loginId = null;

		// リクエストURL
		StringBuffer buff = req.getRequestURL();
		if(buff != null){
			requestURL = buff.toString();
			// ctx以降のみを切り出す
			requestURL = buff.substring(buff.indexOf(req.getContextPath()), buff.length());
		}

		// セッション
		HttpSession session =  req.getSession();

		// ログインID
		UserContextSupport ucs = (UserContextSupport)session.getAttribute("userContext");
		if(ucs == null){
			// Placeholder used when no user context is in the session or it has no login ID, so
			// the log field is never empty.
			loginId = "-------";
		}else{
			loginId = ucs.getLoginId();
			if(loginId == null){
				loginId = "-------";
			}
		}

		// リモートアドレス
		String remoteAddr = req.getRemoteAddr();

		// getSession() creates a session if none exists, so every request passing here ends up
		// with one and a session ID to log.
		String sessionId = req.getSession().getId();

		try {
			MDC.put("requestURL", requestURL);
			MDC.put("loginId", loginId);
			MDC.put("remoteAddr", remoteAddr);
			MDC.put("requestURL", requestURL);
			MDC.put("sessionId", sessionId);

			chain.doFilter(request, response);
		} finally {
			// Runs even if the chain throws, clearing the thread-local MDC entries set above.
			MDC.remove("requestURL");
			MDC.remove("loginId");
			MDC.remove("remoteAddr");
			MDC.remove("requestURL");
			MDC.remove("sessionId");
		}
	}

	@Override
	public void destroy() {
	}
}
