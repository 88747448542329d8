/*
 * Creates a procedure and two functions on a MariaDB database, then registers an
 * OracleStoredProcedureDaoSupport subclass in a Spring context whose only other bean is the
 * DataSource. It checks that a procedure call fills a result model from its OUT parameters, and
 * that function calls return scalars both with and without arguments. The DAO subclass overrides
 * getRecoedStatusCheck, and the test expects that hook to have run on the model getRecord returns.
 */
package jp.co.belrario.si.fw.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jp.co.belrario.si.fw.db.model.BaseOracleStoredProcedureModel;
import jp.co.belrario.si.fw.db.model.IStoredProcedureModel;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * ストアドプロシージャ呼び出しのテスト(Oracle の代わりに MariaDB、カタログはデータベース名).
 */
public class OracleStoredProcedureDaoSupportTest {

    /**
     * The checked flag is set only by the DAO hook below, so its value shows whether getRecord
     * invoked the hook.
     */
    public static class ResultModel extends BaseOracleStoredProcedureModel {
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }
    }

    /** アプリケーション側のDAO */
    public static class ProcedureDao extends OracleStoredProcedureDaoSupport {
        @Override
        protected IStoredProcedureModel getRecoedStatusCheck(IStoredProcedureModel result) {
            ((ResultModel) result).checked = true;
            return result;
        }
    }

    @Test
    public void callsProceduresAndFunctions() {
        DataSource dataSource = new DriverManagerDataSource("jdbc:mariadb://localhost:3306/sifw", "sifw", "sifw");
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.execute("DROP PROCEDURE IF EXISTS sp_emp");
        // The OUT values are p_id * 10, E followed by p_id, -p_id, and hello followed by p_name;
        // with p_id 3 these give 30, E3 and -3, read back through getRnStatus, getRsErrcd and
        // getRnSqlcd.
        jdbc.execute("CREATE PROCEDURE sp_emp(IN p_id INT, IN p_name VARCHAR(20), OUT rn_status INT,"
                + " OUT rs_errcd VARCHAR(10), OUT rn_sqlcd INT, OUT rs_msg VARCHAR(100))"
                + " BEGIN SET rn_status = p_id * 10; SET rs_errcd = CONCAT('E', p_id); SET rn_sqlcd = -p_id;"
                + " SET rs_msg = CONCAT('hello ', p_name); END");
        jdbc.execute("DROP FUNCTION IF EXISTS fn_twice");
        jdbc.execute("CREATE FUNCTION fn_twice(p_val INT) RETURNS INT DETERMINISTIC RETURN p_val * 2");
        jdbc.execute("DROP FUNCTION IF EXISTS fn_seven");
        jdbc.execute("CREATE FUNCTION fn_seven() RETURNS INT DETERMINISTIC RETURN 7");

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // No other DataSource exists in the context, so the DAO can only reach the database
        // through this bean once refresh builds both.
        context.registerBean("dataSource", DataSource.class, () -> dataSource);
        context.register(ProcedureDao.class);
        context.refresh();
        ProcedureDao dao = context.getBean(ProcedureDao.class);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("p_id", 3);
        params.put("p_name", "taro");
        ResultModel model = (ResultModel) dao.getRecord(ResultModel.class, "sifw", "sp_emp", params);
        assertEquals(30, model.getRnStatus());
        assertEquals("E3", model.getRsErrcd());
        assertEquals(-3, model.getRnSqlcd());
        assertEquals("hello taro", model.getRsMsg());
        assertTrue(model.isChecked());

        assertEquals(42, ((Number) dao.getScalar("sifw", "fn_twice", Collections.singletonMap("p_val", 21))).intValue());
        // A null parameter map is accepted for a function that takes no arguments.
        assertEquals(7, ((Number) dao.getScalar("sifw", "fn_seven", null)).intValue());
        context.close();
    }
}
