/*
 * Wraps a JDBC ResultSet in a dynamic proxy built by the DbUtils ProxyFactory, so every call on
 * the proxy passes through invoke to the wrapped set. When getString or getObject returns a
 * String, every U+301C wave dash in it becomes a U+FF5E fullwidth tilde. All other results pass
 * through unchanged.
 */
package jp.co.belrario.si.fw.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;

import org.apache.commons.dbutils.ProxyFactory;
import org.apache.commons.lang.StringUtils;

/**
 * 取得した文字列の波ダッシュ(U+301C)を全角チルダ(U+FF5E)に置き換えるResultSetのラッパー.<br/>
 * CommonUtil.toJISの逆変換で、Windows-31Jの画面に表示できる文字に戻す.<br/>
 */
public class StringReplacedResultSet implements InvocationHandler {

    /** 波ダッシュ(JIS) */
    private static final String WAVE_DASH = "\u301C";

    /** 全角チルダ(Windows-31J) */
    private static final String FULLWIDTH_TILDE = "\uFF5E";

    /** ラップするResultSet */
    private final ResultSet rs;

    /**
     * ResultSetをラップする.
     * @param rs ラップするResultSet
     * @return ラップしたResultSet
     */
    public static ResultSet wrap(ResultSet rs) {
        // Callers must use the returned proxy, because only calls made through it are converted.
        return ProxyFactory.instance().createResultSet(new StringReplacedResultSet(rs));
    }

    /**
     * コンストラクタ
     * @param rs ラップするResultSet
     */
    public StringReplacedResultSet(ResultSet rs) {
        this.rs = rs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            // The method belongs to the ResultSet interface, so it can be invoked directly on the
            // wrapped set.
            result = method.invoke(this.rs, args);
        } catch (InvocationTargetException e) {
            // Rethrows the underlying exception, such as an SQLException, so callers do not see
            // the reflection wrapper.
            throw e.getCause();
        }
        // The instanceof check also skips null, so an SQL NULL stays null.
        if (result instanceof String
                && (method.getName().equals("getObject") || method.getName().equals("getString"))) {
            result = StringUtils.replace((String) result, WAVE_DASH, FULLWIDTH_TILDE);
        }
        return result;
    }
}
