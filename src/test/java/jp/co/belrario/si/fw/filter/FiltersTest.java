/*
 * Exercises two servlet filters with Spring mock request, response and chain objects. Log4jFilter
 * is checked for its init-time logger setup and for the request details it puts into the log4j MDC
 * while the chain runs and removes afterwards. LoggingServletFilter is initialised from a web
 * application context started by ContextLoaderListener. It is then checked for the request
 * encoding it sets and for start and end log lines, which must be absent for static resource
 * paths.
 */
package jp.co.belrario.si.fw.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import jp.co.belrario.si.fw.context.UserContextSupport;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Log4jFilter と LoggingServletFilter のテスト.
 */
public class FiltersTest {

    /**
     * Sole bean of the web application context; LoggingServletFilter.init is expected to log this
     * DataSource's URL and user name.
     */
    @Configuration
    public static class DataSourceConfig {
        @Bean
        public DataSource dataSource() {
            return new DriverManagerDataSource("jdbc:h2:mem:filter", "sa", "");
        }
    }

    /**
     * GET request with context path /app, so the URIs used below carry that prefix.
     */
    private static MockHttpServletRequest request(String uri) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        request.setContextPath("/app");
        return request;
    }

    @Test
    public void log4jFilter() throws Exception {
        // The cluster-name property is set only around init and cleared in finally so it does not
        // leak into other tests; afterwards the logger sifw.configured is expected at level FATAL.
        System.setProperty("com.sun.aas.clusterName", "it1");
        try {
            new Log4jFilter().init(new MockFilterConfig());
        } finally {
            System.clearProperty("com.sun.aas.clusterName");
        }
        assertEquals(Level.FATAL, Logger.getLogger("sifw.configured").getLevel());

        Map<String, Object> mdc = new HashMap<String, Object>();
        MockHttpServletRequest request = request("/app/menu.action");
        request.getSession().setAttribute(UserContextSupport.KEY, (UserContextSupport) () -> "taro");
        // The chain lambda copies the MDC while the filter is still inside doFilter, because the
        // MDC.get assertions after the call expect the entries to be gone.
        new Log4jFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> mdc.putAll(MDC.getContext()));
        assertEquals("/app/menu.action", mdc.get("requestURL"));
        assertEquals("taro", mdc.get("loginId"));
        assertEquals("127.0.0.1", mdc.get("remoteAddr"));
        assertEquals(request.getSession().getId(), mdc.get("sessionId"));
        assertNull(MDC.get("requestURL"));
        assertNull(MDC.get("loginId"));

        // A request whose session has no user context gets the placeholder login id shown in the
        // assertion.
        new Log4jFilter().doFilter(request("/app/menu.action"), new MockHttpServletResponse(),
                (req, res) -> mdc.put("loginId", MDC.get("loginId")));
        assertEquals("-------", mdc.get("loginId"));
    }

    @Test
    public void loggingServletFilter() throws Exception {
        StringWriter log = new StringWriter();
        // Captures the filter's log4j output in memory for the contains checks below.
        Logger.getLogger(LoggingServletFilter.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        MockServletContext servletContext = new MockServletContext();
        servletContext.addInitParameter(ContextLoader.CONTEXT_CLASS_PARAM,
                AnnotationConfigWebApplicationContext.class.getName());
        servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, DataSourceConfig.class.getName());
        ContextLoaderListener listener = new ContextLoaderListener();
        // Starts the annotation-based web context from the two init parameters; it is destroyed in
        // finally once init has read from it.
        listener.contextInitialized(new ServletContextEvent(servletContext));
        LoggingServletFilter filter = new LoggingServletFilter();
        try {
            filter.init(new MockFilterConfig(servletContext));
        } finally {
            listener.contextDestroyed(new ServletContextEvent(servletContext));
        }
        assertTrue(log.toString(), log.toString().contains("url=jdbc:h2:mem:filter Username=sa"));

        MockHttpServletRequest request = request("/app/menu.action");
        // A MockFilterChain accepts only one call, which is why each loop pass below builds a new
        // one.
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        assertEquals("Windows-31J", request.getCharacterEncoding());
        assertNotNull(chain.getRequest());
        assertTrue(log.toString().contains("- servlet start."));
        assertTrue(log.toString().contains("- servlet end."));

        log.getBuffer().setLength(0);
        // Paths under css, js and img must pass through without any servlet start or end line
        // being logged.
        for (String uri : new String[] {"/app/css/site.css", "/app/js/site.js", "/app/img/logo.png"}) {
            filter.doFilter(request(uri), new MockHttpServletResponse(), new MockFilterChain());
        }
        assertFalse(log.toString(), log.toString().contains("servlet"));
    }
}
