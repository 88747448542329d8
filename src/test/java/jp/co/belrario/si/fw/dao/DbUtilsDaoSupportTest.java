/*
 * Runs DbUtilsDaoSupport against an in-memory H2 table in Oracle mode. It checks bean, map and
 * scalar queries, updates, exception translation, map-to-bean copying, paged queries with offset
 * correction and maximum counts, limited queries, and queries given values without bind
 * parameters. setUp drops, recreates and reseeds the EMP table before every test, so each test
 * starts from exactly ids 1 to 7 whatever an earlier test inserted.
 */
package jp.co.belrario.si.fw.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belrario.si.fw.db.pager.DisplayToMaxLimitedCondition;
import jp.co.belrario.si.fw.db.pager.DisplayToMaxPagerCondition;
import jp.co.belrario.si.fw.db.pager.LimitedCondition;
import jp.co.belrario.si.fw.db.pager.PagerCondition;
import jp.co.belrario.si.fw.db.pager.PagerMaxCountException;

import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * DbUtilsDaoSupport の検索、ページング、件数制限のテスト(H2 の Oracle モード).
 */
public class DbUtilsDaoSupportTest {

    private DbUtilsDaoSupport dao;

    /**
     * Target bean for EMP rows; the assertions expect EMP_ID, USER_NAME and HIRED to land in
     * empId, userName and hired, with the DATE column read as a Timestamp.
     */
    public static class Emp {
        private int empId;
        private String userName;
        private Timestamp hired;

        public int getEmpId() {
            return empId;
        }
        public void setEmpId(int empId) {
            this.empId = empId;
        }
        public String getUserName() {
            return userName;
        }
        public void setUserName(String userName) {
            this.userName = userName;
        }
        public Timestamp getHired() {
            return hired;
        }
        public void setHired(Timestamp hired) {
            this.hired = hired;
        }
    }

    /**
     * Receives BigDecimal map values through copyMapToBean, so each property shows the conversion
     * to its own type.
     */
    public static class Converted {
        private Integer intValue;
        private Long longValue;
        private String stringValue;

        public Integer getIntValue() {
            return intValue;
        }
        public void setIntValue(Integer intValue) {
            this.intValue = intValue;
        }
        public Long getLongValue() {
            return longValue;
        }
        public void setLongValue(Long longValue) {
            this.longValue = longValue;
        }
        public String getStringValue() {
            return stringValue;
        }
        public void setStringValue(String stringValue) {
            this.stringValue = stringValue;
        }
    }

    @Before
    public void setUp() {
        dao = new DbUtilsDaoSupport() { };
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so the table created here still exists when later calls open new connections.
        dao.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:dao;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", ""));
        dao.update("DROP TABLE IF EXISTS EMP");
        dao.update("CREATE TABLE EMP (EMP_ID NUMBER(5), USER_NAME VARCHAR2(40), HIRED DATE)");
        // Rows go in with descending ids: i = 1 inserts id 7 with day digit 1, and i = 5 inserts
        // id 3 with day digit 5. The ascending lists asserted later therefore come from the ORDER
        // BY clauses, not from insertion order.
        for (int i = 1; i <= 7; i++) {
            dao.update("INSERT INTO EMP VALUES (?, ?, TO_DATE(?, 'YYYYMMDD'))", 8 - i, "user" + (8 - i), "2024040" + i);
        }
    }

    private static List<Integer> ids(List<Emp> emps) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Emp emp : emps) {
            ids.add(emp.getEmpId());
        }
        return ids;
    }

    /**
     * Inclusive list of ints; for example, range(4, 6) is [4, 5, 6], compared against ids().
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = from; i <= to; i++) {
            ids.add(i);
        }
        return ids;
    }

    @Test
    public void queries() {
        Emp emp = dao.queryToBean(Emp.class, "SELECT EMP_ID, USER_NAME, HIRED FROM EMP WHERE EMP_ID = ?", 3);
        assertEquals("user3", emp.getUserName());
        assertEquals(Timestamp.valueOf("2024-04-05 00:00:00"), emp.getHired());
        assertEquals(range(1, 7), ids(dao.queryToBeanList(Emp.class, "SELECT * FROM EMP ORDER BY EMP_ID")));
        assertEquals(range(5, 7), ids(dao.queryToBeanList(Emp.class, "SELECT * FROM EMP WHERE EMP_ID > ? ORDER BY 1", 4)));
        // The lookup here uses the lowercase column name and the one below uses uppercase, so
        // queryToMap's keys are expected to match regardless of case.
        assertEquals("user2", dao.queryToMap("SELECT USER_NAME FROM EMP WHERE EMP_ID = ?", 2).get("user_name"));
        assertEquals(2, dao.queryToMapList("SELECT * FROM EMP WHERE EMP_ID < ?", 3).size());
        assertEquals(7L, ((Number) dao.queryToScalar(new ScalarHandler<Object>(), "SELECT COUNT(*) FROM EMP")).longValue());

        // A wave dash is written, and a fullwidth tilde is expected back from both the bean and
        // the map read paths.
        assertEquals(1, dao.update("UPDATE EMP SET USER_NAME = ? WHERE EMP_ID = ?", "10\u301C20", 1));
        assertEquals("10\uFF5E20", dao.queryToBean(Emp.class, "SELECT * FROM EMP WHERE EMP_ID = 1").getUserName());
        assertEquals("10\uFF5E20", dao.queryToMap("SELECT USER_NAME FROM EMP WHERE EMP_ID = 1").get("USER_NAME"));

        try {
            dao.queryToMapList("SELECT * FROM NO_SUCH_TABLE");
            fail();
        } catch (DataAccessException e) {
            // SQLException ではなく DataAccessException
        }
        try {
            dao.queryToMapList("SELECT * FROM EMP WHERE EMP_ID = ? AND USER_NAME = ?", 1);
            fail();
        } catch (DataAccessException e) {
            // Spring が分類できないエラー(バインド変数不足)も DataAccessException
        }

        // copyMapToBean must narrow 12 to Integer, keep 12345678901 as a Long beyond int range,
        // and render 1.50 as a String that keeps its scale.
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("intValue", new BigDecimal("12"));
        row.put("longValue", new BigDecimal("12345678901"));
        row.put("stringValue", new BigDecimal("1.50"));
        Converted converted = new Converted();
        dao.copyMapToBean(converted, row);
        assertEquals(Integer.valueOf(12), converted.getIntValue());
        assertEquals(Long.valueOf(12345678901L), converted.getLongValue());
        assertEquals("1.50", converted.getStringValue());
        // A map holding only intValue leaves longValue as the previous copy set it, so properties
        // missing from the map are not cleared.
        dao.copyMapToBean(converted, Collections.<String, Object>singletonMap("intValue", new BigDecimal("3")));
        assertEquals(Long.valueOf(12345678901L), converted.getLongValue());
    }

    @Test
    public void paging() {
        // The bind value 0 keeps all seven rows; EMP_ID is passed separately, and the pages come
        // back in EMP_ID order.
        String sql = "SELECT EMP_ID, USER_NAME FROM EMP WHERE EMP_ID > ?";
        PagerCondition cond = new PagerCondition();
        cond.setMaxCount(100);
        cond.setLimit(3);
        // Offset is a 1-based start row: offset 4 with limit 3 returns ids 4 to 6, and getCount
        // reports all 7 matching rows.
        cond.setOffset(4);
        assertEquals(range(4, 6), ids(dao.queryForPaging(Emp.class, sql, "EMP_ID", cond, 0)));
        assertEquals(7, cond.getCount());

        // Offset 13 lies past the 7 rows; the page still comes back as ids 4 to 6, and the
        // condition's offset is rewritten to 4.
        cond.setOffset(13);
        assertEquals(range(4, 6), ids(dao.queryForPaging(Emp.class, sql, "EMP_ID", cond, 0)));
        assertEquals(4, cond.getOffset());
        // 選択リストの副問合せ・別名にあるFROMには行番号を入れない
        assertEquals(range(4, 6), ids(dao.queryForPaging(Emp.class,
                "SELECT EMP_ID, (SELECT MAX(USER_NAME) FROM EMP) AS USER_FROM FROM EMP", "EMP_ID", cond)));

        // Seven matching rows now exceed a maximum of 5, so the same query must throw instead of
        // returning a page.
        cond.setMaxCount(5);
        try {
            dao.queryForPaging(Emp.class, sql, "EMP_ID", cond, 0);
            fail();
        } catch (PagerMaxCountException e) {
            // 最大件数超過
        }

        // With displayToMax set, exceeding the maximum does not throw. The page is returned,
        // getActualCount keeps the true 7, getCount is capped at 5, and isCompleted is false.
        DisplayToMaxPagerCondition toMax = new DisplayToMaxPagerCondition();
        toMax.setMaxCount(5);
        toMax.setDisplayToMax(true);
        toMax.setLimit(3);
        toMax.setOffset(1);
        assertEquals(range(1, 3), ids(dao.queryForPaging(Emp.class, sql, "EMP_ID", toMax, 0)));
        assertFalse(toMax.isCompleted());
        assertEquals(7, toMax.getActualCount());
        assertEquals(5, toMax.getCount());
    }

    @Test
    public void limitedQueries() throws Exception {
        String sql = "SELECT EMP_ID, USER_NAME FROM EMP WHERE EMP_ID > ? ORDER BY EMP_ID";
        LimitedCondition cond = new LimitedCondition();
        // A maximum of 7 equals the row count, so every row returns; queryLimited with 6 against
        // the same 7 rows must throw PagerMaxCountException.
        cond.setMaxCount(7);
        assertEquals(range(1, 7), ids(dao.queryToLimitedBeanList(Emp.class, sql, cond, 0)));
        assertEquals(7, dao.getQueryRunner().queryLimited(sql, new ArrayListHandler(), 7, 0).size());

        try {
            dao.getQueryRunner().queryLimited(sql, new ArrayListHandler(), 6, 0);
            fail();
        } catch (PagerMaxCountException e) {
            // 最大件数超過
        }

        // With maxCount 5 this variant returns the first 5 ids instead of throwing, while getCount
        // still reports the full 7 and isCompleted is false.
        DisplayToMaxLimitedCondition toMax = new DisplayToMaxLimitedCondition();
        toMax.setMaxCount(5);
        assertEquals(range(1, 5), ids(dao.queryToLimitedBeanList(Emp.class, sql, toMax, 0)));
        assertEquals(7, toMax.getCount());
        assertFalse(toMax.isCompleted());
    }

    @Test
    public void queriesWithoutBindAndWithoutCardinalityFeedback() {
        // Adds id 8 with a name holding a single quote, a dollar sign and a backslash. The row
        // must still be found through queryToBeanListWithoutBind and read back unchanged, even
        // though the Timestamp argument carries a time of day and the row was stored from a
        // day-only string.
        dao.update("INSERT INTO EMP VALUES (8, ?, TO_DATE('20240501', 'YYYYMMDD'))", "O'Neil $1 \\n");
        List<Emp> found = dao.queryToBeanListWithoutBind(Emp.class,
                "SELECT * FROM EMP WHERE EMP_ID = ? AND USER_NAME = ? AND HIRED = ?",
                8, "O'Neil $1 \\n", Timestamp.valueOf("2024-05-01 10:00:00"));
        assertEquals(1, found.size());
        assertEquals("O'Neil $1 \\n", found.get(0).getUserName());

        // The row added above makes ids 6 to 8 match EMP_ID > 5.
        assertEquals(range(6, 8), ids(dao.queryWithoutCardinalityFeedback(Emp.class,
                "SELECT * FROM EMP WHERE EMP_ID > ? ORDER BY EMP_ID", 5)));
    }
}
