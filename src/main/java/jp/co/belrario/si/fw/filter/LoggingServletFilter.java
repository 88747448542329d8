/*
 * Servlet filter that forces the request character encoding to Windows-31J and logs start, end and
 * elapsed time for each request whose path is not a static file. Requests taking longer than
 * WARNING_TIME also get a WARN line. At start-up it reads the Spring "dataSource" bean and logs
 * its connection URL and user, or its JNDI name, depending on which data-source class it is.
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
import javax.sql.DataSource;

import jp.co.belrario.si.fw.util.SpringUtils;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jndi.JndiObjectFactoryBean;

/**
 * サーブレット処理時間ロギングフィルタ.
 *
 */
public class LoggingServletFilter implements Filter {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	/** 警告対象とするレスポンス時間[ms] */
	private static final int WARNING_TIME = 10000;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest req  = (HttpServletRequest)request;

		//文字コード設定(Windows-31Jを使用)
		req.setCharacterEncoding("Windows-31J");

		// Reduced to the part from the context path onward, in the same way as in Log4jFilter; it
		// stays null only if the container returns no URL.
		String requestURL = null;
		// リクエストURL
		StringBuffer buff = req.getRequestURL();
		if(buff != null){
			requestURL = buff.toString();
			// ctx以降のみを切り出す
			requestURL = buff.substring(buff.indexOf(req.getContextPath()), buff.length());
		}

		// CSS/HTML/画像/JSファイルの処理時間は出力しない
		boolean enableLog = false;
		// Paths ending in .css, .html, .gif, .png or .js are not logged, e.g. "/app/css/main.css";
		// any other path, or a null URL, is logged.
		if( !(requestURL != null &&
				( requestURL.endsWith(".css") ||
					requestURL.endsWith(".html") ||
					requestURL.endsWith(".gif") ||
					requestURL.endsWith(".png") ||
					requestURL.endsWith(".js"))))
		{
			enableLog = true;
		}

		// 処理時間
		long time = System.currentTimeMillis();

		if(enableLog){
			log.info("- servlet start.");
		}

		// If the chain throws, neither end log nor the warning is written, because no finally
		// block wraps this call.
		chain.doFilter(request, response);

		if(enableLog){
			log.info("- servlet end. time:[" + (System.currentTimeMillis() - time) + "ms]");
		}

		// Measured again after the INFO line, so it can be slightly larger than the time logged
		// there; a 12000 ms request logs both INFO and WARN, a 9000 ms one only INFO.
		long runTime = (System.currentTimeMillis() - time);
		// 処理時間が遅い場合、WARNログ
		if ((runTime) > LoggingServletFilter.WARNING_TIME && enableLog) {
			log.warn("- servlet end. time:[" + runTime + "ms]");
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			// コネクションプーリング情報からDBの接続情報を出力する
			DataSource ds = (DataSource) SpringUtils.getBean("dataSource");
			// ローカル
			if (ds instanceof DriverManagerDataSource) {
				// Local setups using Spring's DriverManagerDataSource log the URL and user
				// straight from the bean.
				DriverManagerDataSource dmd = (DriverManagerDataSource) ds;
				log.info("【DB接続情報 ローカル】url={} Username={}", dmd.getUrl(),
						dmd.getUsername());
			// JNDIの場合
			} else if (ds instanceof JndiObjectFactoryBean) {
				JndiObjectFactoryBean jofb = (JndiObjectFactoryBean) ds;
				log.info("【DB接続情報 開発機／本番機】jndi={}", jofb.getJndiName());
			// Commons DBCPの場合
			} else if (ds instanceof BasicDataSource) {
				BasicDataSource bd = (BasicDataSource) ds;
				log.info("【DB接続情報 Commons DBCP】url={} Username={}", bd.getUrl(),
						bd.getUsername());
			// Tomcat JDBC Poolの場合
			} else if (ds instanceof org.apache.tomcat.jdbc.pool.DataSource) {
				org.apache.tomcat.jdbc.pool.DataSource bd = (org.apache.tomcat.jdbc.pool.DataSource) ds;
				log.info("【DB接続情報 Tomcat JDBC Pool】url={} Username={}", bd.getUrl(),
						bd.getUsername());
			} else {
				// Unrecognised data-source types are only printed with their toString(), which
				// gives no connection details.
				log.info("【DB接続情報】取得できません。dataSource={}", ds);
			}
		} catch (Throwable t) {
			// Any Throwable, including a missing bean or an Error, only produces a warning, so
			// filter start-up never fails because of this logging.
			log.warn("【DB接続情報】取得に失敗しました。", t);
		}

	}

	@Override
	public void destroy() {

	}
}
