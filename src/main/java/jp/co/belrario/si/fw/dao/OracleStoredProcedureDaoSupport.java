/*
 * Invokes Oracle stored procedures and functions through Spring's SimpleJdbcCall on the data
 * source injected via createJdbcTemplate. getRecord turns the parameter map into a
 * MapSqlParameterSource with declareParameters and executes the procedure. mapColumnsToModel then
 * creates an instance of the requested model class by reflection and copies each result entry onto
 * the property whose name matches the key with underscores removed, ignoring case. The model
 * finally passes through the overridable getRecoedStatusCheck hook, while getScalar runs the
 * routine as a function and returns only its return value.
 */
package jp.co.belrario.si.fw.dao;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import jp.co.belrario.si.fw.db.model.IStoredProcedureModel;
import jp.co.belrario.si.fw.exception.ApplicationException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

/**
 *
 * オラクルストアドプロシージャを呼び出すためのクラス.<br>
 *
 */
@Repository
public class OracleStoredProcedureDaoSupport extends JdbcDaoSupport {
    /**
     * Spring autowires this method with the bean named dataSource; registering the created
     * template through setJdbcTemplate is what lets getDataSource return that data source when
     * getRecord and getScalar build their calls.
     */
    @Override
    @Autowired
    protected JdbcTemplate createJdbcTemplate(@Qualifier("dataSource")DataSource dataSource) {
    	JdbcTemplate jdbcTemplate = super.createJdbcTemplate(dataSource);
    	setJdbcTemplate(jdbcTemplate);
    	return jdbcTemplate;
    }

    
    /**
     * ストアドプロシージャを呼び出すメソッド
     *
     * @param clazz こちらに指定された型のオブジェクトが呼び出し結果から取得され戻される。
     * @param catalogName オラクルストアドプロシージャが登録されているpackage名
     * @param procedureName プロシージャ名
     * @param params プロシージャのパラメータが保持されたmap
     * @return ストアドプロシージャの実行結果
     */
    public IStoredProcedureModel getRecord(Class clazz,  String catalogName, String procedureName, Map params) {
        try {
            // A new SimpleJdbcCall is configured on every invocation, so no call object or
            // parameter setup is shared between procedures or threads.
            SimpleJdbcCall sjc = new SimpleJdbcCall(getDataSource());
            sjc.setProcedureName(procedureName);
            sjc.setCatalogName(catalogName);
            // INパラメータのみ
            MapSqlParameterSource in = declareParameters(params);
            // ストアドプロシージャの呼び出し
            Map result = sjc.execute(in);
            // Mapに格納されている要素をResultクラスのプロパティに積替
            IStoredProcedureModel resultModel =  mapColumnsToModel(clazz, result);
            // ストアドプロシージャの実行状況をチェックするメソッドを呼び出し
            if (resultModel != null) {
                // Skipped when the model is null, which happens only when clazz is null; a
                // subclass override may raise errors or return a replacement model.
                resultModel = getRecoedStatusCheck(resultModel);
            }
            return resultModel;
        } catch(IllegalAccessException iae) {
            throw new ApplicationException(iae);
        } catch(InvocationTargetException ite) {
            throw new ApplicationException(ite);
        }
    }

    /**
     * ストアドファンクションを呼び出すメソッド
     *
     * @param catalogName オラクルストアドプロシージャが登録されているpackage名
     * @param procedureName ファンクション名
     * @param params ファンクションのパラメータが保持されたmap
     * @return ストアドファンクションの戻り値
     */
    public Object getScalar(String catalogName, String procedureName, Map params) {
            SimpleJdbcCall sjc = new SimpleJdbcCall(getDataSource());
            sjc.setProcedureName(procedureName);
            sjc.setCatalogName(catalogName);
            // Marks the routine as a function so its return value is placed in the output map.
            sjc.setFunction(true);
            // INパラメータのみ
            MapSqlParameterSource in = declareParameters(params);
            // ストアドファンクションの呼び出し
            Map result = sjc.execute(in);
            // "return" is SimpleJdbcCall's default key for a function's return value; any other
            // output entries are not passed back.
            return result.get("return");
    }

    /**
     * ストアドプロシージャの実行状況をチェックするメソッド.
     * 本クラスではModelクラスをそのまま返す。
     * 異常時のエラー処理はサブクラスでオーバーライドして行う。
     *
     * @param result 実行結果を保持しているModelのオブジェクト
     * @return 実行結果を保持しているModelのオブジェクト
     */
    protected IStoredProcedureModel getRecoedStatusCheck(IStoredProcedureModel result) {
        return result;
    }

    /**
     * IN パラメータのみ
     *
     * @param params ストアドプロシージャの引数を保持しているMap
     * @return ストアドプロシージャの引数を保持しているSpringのMapParameterオブジェクト
     */
        @SuppressWarnings("unchecked")
    protected MapSqlParameterSource declareParameters(Map params) {
        MapSqlParameterSource in = new MapSqlParameterSource();
        // A null map yields an empty parameter source, so the routine is called with no IN values;
        // each key must be a String or the cast throws ClassCastException.
        if (params != null) {
            Set entries = params.entrySet();
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                in.addValue((String)entry.getKey(),entry.getValue());
            }
            return in;
        } else {
            return in;
        }

    }

    /**
     * Mapに保持されているストアドプロシージャの実行結果をModelクラスのプロパティにマッピングする.
     *
     * @param clazz こちらに指定する型のオブジェクトが返される。
     * @param result プロシージャの引数や結果を保持しているMapオブジェクト
     * @return ストアドプロシージャの引数や結果を保持しているModelクラスのオブジェクト
     */
        @SuppressWarnings("unchecked")
    protected IStoredProcedureModel mapColumnsToModel(Class clazz, Map result) throws IllegalAccessException, InvocationTargetException {
        // Returns null when clazz is null; when result is null the caller receives a fresh model
        // with every property at its default.
        IStoredProcedureModel model = (IStoredProcedureModel) newInstance(clazz);
        if (result == null || model == null) {
            return model;
        }

        // Modelクラスのプロパティを取得
        PropertyDescriptor[] props = propertyDescriptors(model.getClass());
        Set entries = result.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // DBカラム名⇒Java変数名の変換
            String columnName = (String)entry.getKey();
            // For example, a key USER_NAME becomes USERNAME and equalsIgnoreCase matches a
            // property userName; keys with no matching property are skipped, and
            // BeanUtils.setProperty converts the value to the property type.
            columnName = StringUtils.replace(columnName, "_", "");
            for(int i = 0; i< props.length; i++) {
                PropertyDescriptor prop = props[i];
                if ( columnName.equalsIgnoreCase(prop.getName()) ) {
                    Object value = entry.getValue();
                    // valueをプロパティにセット
                    BeanUtils.setProperty(model, prop.getName(), value);
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Classのプロパティを取得するメソッド.
     *
     * @param c プロパティを取得したいクラス
     * @return 引数cのプロパティ
     */
    protected PropertyDescriptor[] propertyDescriptors(Class c) {
        BeanInfo beanInfo = null;
        // Checked first so a null class fails with a clear message instead of an introspection
        // error.
        if (c == null) {
            throw new ApplicationException("Bean introspection failed: the given Class is null");
        }
        try {
            beanInfo = Introspector.getBeanInfo(c);
            return beanInfo.getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new ApplicationException("Bean introspection failed: " + e.getMessage());
        }
    }

    /**
     *動的にインスタンスを生成するメソッド.
     *
     * @param c 動的にインスタンスを生成したいクラス
     * @return 引数cのインスタンスのオブジェクト
     */
    protected Object newInstance(Class c) {

        Object ret = null;
        try {
            if (c != null) {
                // Needs an accessible no-argument constructor; a null class yields null instead of
                // an exception, which mapColumnsToModel relies on.
                ret = c.newInstance();
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ApplicationException("Can't instantiate " + c.getName() + " : " + e.getMessage(), e);
        }
        return ret;
    }
}
