/*
 * Checks the utility classes one area per test: CSV splitting and writing, date formatting and
 * arithmetic, check digits and CommonUtil helpers, and hashing and password generation. It also
 * covers list lookups, a null-excluding toString, and request and object dumps built under a
 * Struts ActionContext. Item serves as the sample bean, and the cluster-name system property is
 * cleared in finally so later tests see it unset.
 */
package jp.co.belrario.si.fw.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belrario.si.fw.exception.ApplicationException;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * ユーティリティのテスト.
 */
public class UtilTest {

    /**
     * Sample bean: memo stays null, blank holds a single space, and detailList has no setter, so a
     * test below assigns the field directly.
     */
    public static class Item {
        private String name;
        private String memo;
        private String blank = " ";
        private Integer count;
        private ArrayList<Item> detailList;

        public Item() {
        }

        Item(String name, Integer count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public Integer getCount() {
            return count;
        }
        public void setCount(Integer count) {
            this.count = count;
        }
        public ArrayList<Item> getDetailList() {
            return detailList;
        }
    }

    /**
     * The AssertionError from fail() is an Error, not an Exception, so it escapes the catch and a
     * call that does not throw still fails the test.
     */
    private static void assertFails(Runnable call, Class<? extends Exception> type) {
        try {
            call.run();
            fail();
        } catch (Exception e) {
            assertTrue(e.toString(), type.isInstance(e));
        }
    }

    @Test
    public void csv() throws Exception {
        // Quoted fields keep their commas, a doubled quote becomes one quote, and the trailing
        // comma yields a final empty field.
        assertArrayEquals(new String[] {"a", "b,c", "d\"e", ""}, CSVUtil.splitString("a,\"b,c\",\"d\"\"e\",", ","));
        // Unbalanced quoting and an empty delimiter give null rather than a partial result.
        assertNull(CSVUtil.splitString("x,\"a\"b", ","));
        assertNull(CSVUtil.splitString("a,b", ""));

        List<String[]> lines = Arrays.asList(new String[] {"1", "a,b"}, new String[] {"2", "c\"d"});
        File file = CSVUtil.writeCSVFile(new String[] {"ID", "NAME"}, lines);
        List<String[]> read = new CSVReader(new FileReader(file)).readAll();
        // The header plus two data lines gives 3 records, and the line with a comma and a quote
        // reads back unchanged.
        assertEquals(3, read.size());
        assertArrayEquals(new String[] {"ID", "NAME"}, read.get(0));
        assertArrayEquals(lines.get(1), read.get(2));
    }

    @Test
    public void dates() {
        assertEquals("2024/04/01", DateUtil.yyyymmddPlusSlash("20240401"));
        assertEquals("2024/04", DateUtil.yyyymmPlusSlash("202404"));
        assertEquals("09:30", DateUtil.hhmmPlusColon("0930"));
        Timestamp ts = DateUtil.toTimestamp("2024/02/15 09:30:00");
        assertEquals(Timestamp.valueOf("2024-02-15 09:30:00"), ts);
        assertEquals("2024/02/15 09:30:00", DateUtil.formatTimestamp(ts));
        // A day past the end of the month gives null instead of rolling over.
        assertNull(DateUtil.parseDate("2024/02/30", "yyyy/MM/dd"));

        // getNendo puts month 03 in the previous year and month 04 in its own; the Timestamp
        // overload agrees late on the last day of month 03.
        assertEquals("2023", DateUtil.getNendo("202403"));
        assertEquals("2024", DateUtil.getNendo("202404"));
        assertEquals("2023", DateUtil.getNendo(Timestamp.valueOf("2024-03-31 23:00:00")));
        // getZenNendo is one less than the getNendo year: month 05 of one year and month 02 of the
        // next both give the year before the first.
        assertEquals("2023", DateUtil.getZenNendo("202405"));
        assertEquals("2023", DateUtil.getZenNendo("202502"));
        assertEquals(Integer.parseInt(DateUtil.getSysNendo()) - 1, Integer.parseInt(DateUtil.getZenNendo()));

        // getFirstDayOfMonth keeps the time of day, while getLastDayOfMonth returns midnight and
        // handles the leap-year February.
        assertEquals(Timestamp.valueOf("2024-02-01 09:30:00"), DateUtil.getFirstDayOfMonth(ts));
        assertEquals(Timestamp.valueOf("2024-02-29 00:00:00"), DateUtil.getLastDayOfMonth("2024/02/15", "yyyy/MM/dd"));

        assertTrue(DateUtil.isValid("2024/04/01 00:00:00"));
        // A year of 1899 and a null Timestamp are both invalid.
        assertFalse(DateUtil.isValid("1899/12/31", "yyyy/MM/dd"));
        assertFalse(DateUtil.isValid((Timestamp) null));

        Timestamp first = Timestamp.valueOf("2009-01-01 00:00:00");
        Timestamp tenth = Timestamp.valueOf("2009-01-10 00:00:00");
        // differenceDate returns the first argument minus the second in whole days, as a signed
        // string; a one-hour gap in time of day does not change the 9.
        assertEquals("-9", DateUtil.differenceDate(first, tenth));
        assertEquals("9", DateUtil.differenceDate(tenth, first));
        Timestamp firstMorning = Timestamp.valueOf("2009-01-01 09:00:00");
        Timestamp tenthMorning = Timestamp.valueOf("2009-01-10 10:00:00");
        assertEquals("-9", DateUtil.differenceDate(firstMorning, tenthMorning));
        assertEquals("9", DateUtil.differenceDate(tenthMorning, firstMorning));
        assertEquals("月", DateUtil.getDayOfWeek("2024/04/01", "yyyy/MM/dd"));
    }

    @Test
    public void checkDigitAndCommonUtil() throws Exception {
        // modChkDigit appends one digit: 123456 gets 0 and 12 gets 4; inputs of 1 digit, of 11
        // digits, or containing a letter are rejected.
        assertEquals("1234560", CheckDigitUtil.modChkDigit("123456"));
        assertEquals("124", CheckDigitUtil.modChkDigit("12"));
        assertFails(() -> CheckDigitUtil.modChkDigit("1"), ApplicationException.class);
        assertFails(() -> CheckDigitUtil.modChkDigit("12345678901"), ApplicationException.class);
        assertFails(() -> CheckDigitUtil.modChkDigit("1a"), ApplicationException.class);

        // toJIS turns a fullwidth tilde into a wave dash, the reverse of the database read in
        // DbUtilsDaoSupportTest, and replaces the numeric character reference with a fullwidth
        // question mark.
        assertEquals("10\u301C20？x", CommonUtil.toJIS("10\uFF5E20&#13221;x"));
        // 1000.4 with rate 10 comes back as the string 1100, with no decimal part.
        assertEquals("1100", CommonUtil.getPriceWithTax(new BigDecimal("1000.4"), 10));
        assertFails(() -> CommonUtil.getPriceWithTax(null, 10), ApplicationException.class);

        Item target = new Item();
        CommonUtil.copyProperties(new Item("a", 3), target);
        assertEquals("a", target.getName());
        assertEquals(Integer.valueOf(3), target.getCount());
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("x", "y"));
        // deepCopy returns an equal list that is a distinct object.
        Object copy = CommonUtil.deepCopy(list);
        assertEquals(list, copy);
        assertNotSame(list, copy);

        // With the property unset there is no cluster name and no live environment.
        // DEBUG_CLUSTER_NAME is also reported as null, while a value such as node1 is returned and
        // counts as live.
        assertNull(CommonUtil.getClusterName());
        assertFalse(CommonUtil.isRunningLiveEnvironment());
        try {
            System.setProperty(CommonUtil.CLUSTER_NAME_KEY, CommonUtil.DEBUG_CLUSTER_NAME);
            assertNull(CommonUtil.getClusterName());
            System.setProperty(CommonUtil.CLUSTER_NAME_KEY, "node1");
            assertEquals("node1", CommonUtil.getClusterName());
            assertTrue(CommonUtil.isRunningLiveEnvironment());
        } finally {
            System.clearProperty(CommonUtil.CLUSTER_NAME_KEY);
        }
    }

    @Test
    public void encryptionAndPasswords() throws Exception {
        // The expected value is the SHA-256 of the fixed text followed by the password, as 64
        // zero-padded lowercase hex digits, which encrypt must reproduce from the password alone.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("SALT_PLACEHOLDERpass".getBytes());
        assertEquals(String.format("%064x", new BigInteger(1, digest)), EncryptionUtil.encrypt("pass"));
        // An unknown algorithm name must end in a RuntimeException.
        assertFails(() -> EncryptionUtil.encrypt("pass", "NO-SUCH"), RuntimeException.class);

        assertTrue(PasswordGenerator.generate(40).matches("[2-9a-km-np-zA-HJ-NP-Z]{40}"));
        assertFails(() -> PasswordGenerator.generate(0), RuntimeException.class);
    }

    @Test
    public void listsAndToString() {
        Item b = new Item("b", 2);
        // findListBy compares the named bean property and returns the matching element itself, or
        // null when none match; findListMapBy does the same by map key.
        assertSame(b, ListUtil.findListBy(Arrays.asList(new Item("a", 1), b), "name", "b"));
        assertNull(ListUtil.findListBy(Arrays.asList(new Item("a", 1)), "name", "z"));
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("code", "02");
        List<Map<String, Object>> rows = Arrays.asList(Collections.<String, Object>singletonMap("code", "01"), row);
        assertSame(row, ListUtil.findListMapBy(rows, "code", "02"));
        assertNull(ListUtil.findListMapBy(rows, "code", "09"));

        // Only name and count appear, so the fields holding null or a single space are omitted;
        // the second call also drops count by name.
        assertEquals("name=b,count=2", NullExclusionToStringBuilder.reflectionToString(b));
        assertEquals("name=b", NullExclusionToStringBuilder.reflectionToString(b, new String[] {"count"}));
    }

    @Test
    public void requestAndClassInfo() {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/menu.action");
        request.getSession().setAttribute("user", "taro");
        request.addParameter("q", "a", "b");
        // ServletActionContext.setRequest stores into the current ActionContext, so a context must
        // be installed first.
        ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
        ServletActionContext.setRequest(request);
        String info = RequestUtil.getRequestInfo();
        // The dump must include the URI, the session attributes, and a multi-valued parameter
        // joined with commas.
        assertTrue(info, info.contains("RequestURI=/app/menu.action") && info.contains("user=taro")
                && info.contains("q=a,b"));

        Item parent = new Item("parent", 1);
        parent.detailList = new ArrayList<Item>(Collections.singletonList(new Item("child", 2)));
        // getClassInfo lists the class name and getter results, and labels nested list elements by
        // field name and index, as in detailList0 for the child.
        String classInfo = RequestUtil.getClassInfo(parent);
        assertTrue(classInfo, classInfo.startsWith("クラス名：" + Item.class.getName()) && classInfo.contains("getName=parent")
                && classInfo.contains("【detailList0】") && classInfo.contains("getName=child"));
    }
}
