/*
 * Tests the web tier end to end without a servlet container: message handling in the action base
 * classes, the service-validation and login-check interceptors, the BigDecimal and Timestamp
 * converters, and CSV download. Before each test, setUp prepares a fresh XWork context, a mock GET
 * request for /app/menu.action, and a TestAction. That action is wired from the shared Spring
 * context, so every autowired action sees the same ThreadUserContext. The interceptors read the
 * request through ServletActionContext. The tests drive them through intercept, whose invocation
 * calls the action's execute directly.
 */
package jp.co.belrario.si.fw.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.opensymphony.xwork2.mock.MockActionInvocation;
import com.opensymphony.xwork2.util.XWorkTestCaseHelper;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.belrario.si.fw.context.ThreadUserContext;
import jp.co.belrario.si.fw.context.UserContextSupport;
import jp.co.belrario.si.fw.exception.ApplicationException;
import jp.co.belrario.si.fw.exception.ValidationErrorException;
import jp.co.belrario.si.fw.exception.ValidationException;
import jp.co.belrario.si.fw.interceptor.BigDecimalConverter;
import jp.co.belrario.si.fw.interceptor.LoginCheckInterceptor;
import jp.co.belrario.si.fw.interceptor.ServiceValidationInterceptor;
import jp.co.belrario.si.fw.interceptor.TimestampConverter;
import jp.co.belrario.si.fw.message.MessageBean;
import jp.co.belrario.si.fw.message.ValidationPack;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.struts2.ServletActionContext;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.dao.OptimisticLockingFailureException;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * アクション、インターセプタ、コンバータ、CSVダウンロードのテスト.
 */
public class WebTierTest {

    /** Struts の Spring プラグインの代わりにアクションへ注入するコンテキスト */
    private static final AnnotationConfigApplicationContext SPRING =
            new AnnotationConfigApplicationContext(ThreadUserContext.class);

    /**
     * Both fields are rebuilt in setUp, so a test that changes the request URI or the session does
     * not affect the next test.
     */
    private MockHttpServletRequest request;
    private TestAction action;

    /**
     * execute throws whatever exception the test put in toThrow, and otherwise returns SUCCESS.
     * prepareModel only records that it was called, so the interceptor test can check which error
     * paths prepare the model again.
     */
    public static class TestAction extends BaseActionSupport implements ServiceValidatable {
        RuntimeException toThrow;
        boolean prepared;

        @Override
        public String execute() {
            if (toThrow != null) {
                throw toThrow;
            }
            return SUCCESS;
        }

        @Override
        public void prepareModel() {
            prepared = true;
        }
    }

    /**
     * getLineData casts each row object to String[]; download must therefore be given rows of that
     * type, or a ClassCastException follows.
     */
    public static class TestCsvAction extends CSVDownloadAction {
        @Override
        protected String getCsvFileNm() {
            return "sifwdl.csv";
        }

        @Override
        protected String[] getTitle() {
            return new String[] {"ID", "名前"};
        }

        @Override
        protected <T> List<String> getLineData(T obj) {
            return new ArrayList<String>(Arrays.asList((String[]) obj));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs first so that an ActionContext exists before ServletActionContext.setRequest stores
        // the request in it.
        XWorkTestCaseHelper.setUp();
        request = new MockHttpServletRequest("GET", "/app/menu.action");
        // The URI carries the context path /app. The login test expects actionUrl to hold the path
        // with only this leading prefix removed.
        request.setContextPath("/app");
        ServletActionContext.setRequest(request);
        // Autowiring fills the action's ThreadUserContext from SPRING. The login test later reads
        // and resets that same instance.
        action = autowire(new TestAction());
        // A session map must be set before setUserContextToSession writes to action.session.
        action.setSession(new HashMap<String, Object>());
    }

    private static <T> T autowire(T bean) {
        // autowireBean injects into an existing object without registering it as a bean, so each
        // test can wire a new instance.
        SPRING.getAutowireCapableBeanFactory().autowireBean(bean);
        return bean;
    }

    /**
     * With isId true, id is a message key resolved with params; with false, id is used as literal
     * text. The assertions below show both cases.
     */
    private static MessageBean message(String id, boolean isId, String... params) {
        MessageBean mb = new MessageBean();
        mb.setMessageId(id);
        mb.setMessageIdFlg(isId);
        mb.setParams(params);
        return mb;
    }

    /** アクションを実行する呼び出しでインターセプタを通す */
    private static String intercept(Interceptor interceptor, Object target) throws Exception {
        // The interceptor calls invoke(), which here runs execute directly. The action's result
        // string, or its exception, therefore goes straight back through the interceptor.
        MockActionInvocation invocation = new MockActionInvocation() {
            @Override
            public String invoke() throws Exception {
                return ((Action) getAction()).execute();
            }
        };
        invocation.setAction(target);
        return interceptor.intercept(invocation);
    }

    @Test
    public void baseActionMessagesAndSession() {
        ValidationPack vp = new ValidationPack();
        Map<String, MessageBean> fieldErrors = new LinkedHashMap<String, MessageBean>();
        fieldErrors.put("name", message("MSG0001", true, "Name"));
        fieldErrors.put("memo", message("Memo is too long", false));
        vp.setFieldErrors(fieldErrors);
        vp.setActionErrors(Arrays.asList(message("MSG0002", true), message("Shop 'B' is closed today", false)));
        vp.setActionMessages(Arrays.asList(message("MSG0001", true, "Date"), message("Saved", false),
                message("MSG0004", true, "Estimate"), message("Except shelf 'A'", false)));
        // The expectations show populateMessages resolves keyed messages with their params, passes
        // literal texts through unchanged, and keeps the list order. The field errors use a
        // LinkedHashMap so their order is fixed too.
        action.populateMessages(vp);

        assertEquals(Arrays.asList("Name is required"), action.getFieldErrors().get("name"));
        assertEquals(Arrays.asList("Memo is too long"), action.getFieldErrors().get("memo"));
        assertEquals(Arrays.asList("Error occurred", "Shop 'B' is closed today"),
                new ArrayList<String>(action.getActionErrors()));
        // Single quotes must survive both in resolved message text and in literal text.
        assertEquals(Arrays.asList("Date is required", "Saved", "Estimate is 'tentatively' saved", "Except shelf 'A'"),
                new ArrayList<String>(action.getActionMessages()));

        // Not autowired; the add* overloads resolve a message id with params without needing the
        // Spring context.
        TestAction other = new TestAction();
        other.addActionError("MSG0001", "Code");
        other.addActionMessage("MSG0001", "Mail");
        other.addFieldError("code", "MSG0001", "Code");
        assertEquals("Code is required", other.getActionErrors().iterator().next());
        assertEquals("Mail is required", other.getActionMessages().iterator().next());
        assertEquals(Arrays.asList("Code is required"), other.getFieldErrors().get("code"));

        // The lambda implements UserContextSupport. The assertSame checks confirm the same
        // instance is stored under KEY and returned by getUserContext.
        UserContextSupport uc = () -> "taro";
        action.setUserContextToSession(uc);
        assertSame(uc, action.session.get(UserContextSupport.KEY));
        assertSame(uc, action.getUserContext());

        // An anonymous subclass is enough to call getMessage, which resolves an id with optional
        // params.
        assertEquals("Id is required", new JSONActionSupport() { }.getMessage("MSG0001", "Id"));
        assertEquals("Error occurred", new JSONActionSupport() { }.getMessage("MSG0002"));
    }

    @Test
    public void serviceValidationInterceptor() throws Exception {
        ServiceValidationInterceptor interceptor = new ServiceValidationInterceptor();
        ValidationPack vp = new ValidationPack();
        vp.setActionErrors(Collections.singletonList(message("MSG0002", true)));

        // A ValidationException gives "input", prepares the model again and copies the pack's
        // errors into the action.
        action.toThrow = new ValidationException(vp);
        assertEquals("input", intercept(interceptor, action));
        assertTrue(action.prepared);
        assertEquals("Error occurred", action.getActionErrors().iterator().next());

        TestAction errorAction = new TestAction();
        // A ValidationErrorException gives "message", copies the errors and skips prepareModel.
        errorAction.toThrow = new ValidationErrorException(vp);
        assertEquals("message", intercept(interceptor, errorAction));
        assertFalse(errorAction.prepared);
        assertEquals("Error occurred", errorAction.getActionErrors().iterator().next());

        TestAction lockAction = new TestAction();
        // An optimistic-lock failure is shown as "input" with a fixed message rather than the
        // exception text.
        lockAction.toThrow = new OptimisticLockingFailureException("locked");
        assertEquals("input", intercept(interceptor, lockAction));
        assertTrue(lockAction.prepared);
        assertEquals("Updated by another user", lockAction.getActionErrors().iterator().next());

        // A writer appender captures the log. Any other exception is rethrown as the same
        // instance, and the log line includes the request URI.
        StringWriter log = new StringWriter();
        Logger.getLogger(ServiceValidationInterceptor.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        TestAction failAction = new TestAction();
        ApplicationException failure = new ApplicationException("failure");
        failAction.toThrow = failure;
        try {
            intercept(interceptor, failAction);
            fail();
        } catch (ApplicationException e) {
            assertSame(failure, e);
        }
        assertTrue(log.toString(), log.toString().contains("RequestURI=/app/menu.action"));

        // An action that is not ServiceValidatable passes through and returns its own result.
        assertEquals("success", intercept(interceptor, new ActionSupport()));
    }

    @Test
    public void loginCheckInterceptor() throws Exception {
        LoginCheckInterceptor interceptor = new LoginCheckInterceptor();
        // Exclusions are comma-separated and are read in init, so init must follow setExcludeURLs.
        interceptor.setExcludeURLs("/login,/logout.action");
        interceptor.init();
        ThreadUserContext threadUserContext = action.getThreadUserContext();
        // Clears any user context left by earlier code so the not-logged-in path is taken.
        threadUserContext.setUserContext(null);

        // The ;jsessionid path parameter must not stop /login from matching the excluded URL.
        request.setRequestURI("/app/login.action;jsessionid=ABC");
        assertEquals("success", intercept(interceptor, action));
        request.setRequestURI("/app/logout.action");
        assertEquals("success", intercept(interceptor, action));

        request.setRequestURI("/app/menu.action");
        assertEquals("notLoggedIn", intercept(interceptor, action));
        assertEquals("/menu.action", request.getAttribute("actionUrl"));
        // A path that itself starts with "app" checks that only the context path is stripped,
        // giving /app-news.action.
        request.setRequestURI("/app/app-news.action");
        assertEquals("notLoggedIn", intercept(interceptor, action));
        assertEquals("/app-news.action", request.getAttribute("actionUrl"));
        assertNull(threadUserContext.getUserContext());

        UserContextSupport uc = () -> "taro";
        // Once the session holds "userContext", the interceptor lets the request through and
        // copies that object into ThreadUserContext.
        request.getSession().setAttribute("userContext", uc);
        assertEquals("success", intercept(interceptor, action));
        assertSame(uc, threadUserContext.getUserContext());

        threadUserContext.setUserContext(null);
        // A separately autowired action gets the same ThreadUserContext bean, so the context set
        // by the interceptor is visible through it.
        TestCsvAction download = autowire(new TestCsvAction());
        assertEquals("success", intercept(interceptor, download));
        assertSame(uc, download.getThreadUserContext().getUserContext());
    }

    @Test
    public void converters() {
        BigDecimalConverter decimal = new BigDecimalConverter();
        // Grouping commas are dropped: "1,234.5" becomes 1234.5, and an empty string converts to
        // null.
        assertEquals(new BigDecimal("1234.5"), decimal.convertFromString(null, new String[] {"1,234.5"}, BigDecimal.class));
        assertEquals("1234.5", decimal.convertToString(null, new BigDecimal("1234.5")));
        assertNull(decimal.convertFromString(null, new String[] {""}, BigDecimal.class));

        TimestampConverter timestamp = new TimestampConverter();
        Timestamp day = Timestamp.valueOf("2024-04-01 00:00:00");
        Timestamp time = Timestamp.valueOf("2024-04-01 13:05:09");
        assertEquals(day, timestamp.convertFromString(null, new String[] {"2024/04/01"}, Timestamp.class));
        assertEquals(time, timestamp.convertFromString(null, new String[] {"2024/04/01 13:05:09"}, Timestamp.class));
        // Midnight values are formatted as the date alone, other times as the full timestamp. A
        // value that is not a Timestamp converts to null.
        assertEquals("2024/04/01", timestamp.convertToString(null, day));
        assertEquals("2024/04/01 13:05:09", timestamp.convertToString(null, time));
        assertNull(timestamp.convertToString(null, "2024/04/01"));
    }

    @Test
    public void csvDownload() throws Exception {
        TestCsvAction download = new TestCsvAction();
        // Rows include an LF inside a field, a null field and a CRLF inside a field, to check how
        // each is written.
        List<String[]> rows = Arrays.asList(new String[] {"1", "山田\n太郎"}, new String[] {"2", null},
                new String[] {"3", "入荷予定\r\n12月中旬"});
        download.download(rows);

        byte[] data = IOUtils.toByteArray(download.getInputStream());
        // Expected output quotes every field, ends lines with LF, removes CR and LF inside fields,
        // writes null as "", and encodes in Windows-31J.
        assertArrayEquals("\"ID\",\"名前\"\n\"1\",\"山田太郎\"\n\"2\",\"\"\n\"3\",\"入荷予定12月中旬\"\n".getBytes("Windows-31J"), data);
        assertEquals(data.length, download.getContentLength());
        assertEquals("sifwdl.csv", download.getFileName());
        // After the stream is read, no temporary file whose name starts with sifwdl may remain.
        String[] left = new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("sifwdl"));
        assertEquals(0, left.length);
    }
}
