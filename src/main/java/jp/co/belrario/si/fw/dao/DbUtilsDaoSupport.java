package jp.co.belrario.si.fw.dao;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jp.co.belrario.si.fw.db.HyphenatedRemoveBeanProcessor;
import jp.co.belrario.si.fw.db.QueryRunnerEx;
import jp.co.belrario.si.fw.db.StringReplacedResultSet;
import jp.co.belrario.si.fw.db.pager.LimitedCondition;
import jp.co.belrario.si.fw.db.pager.PagerCondition;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.RowProcessor;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DaoSupport;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;
import org.springframework.jdbc.support.SQLExceptionTranslator;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

/**
 * DaoSupportをDbUtilsのAPIで使えるようにDaoのベースとして提供する. <br/>
 * org.apache.commons.dbutils.handlers.*のAPIにそのまま対応する.<br/>
 * 各APIはSQLExceptionではなくDataAccessExceptionを投げる<br/>
 * 
 * 
 */
public abstract class DbUtilsDaoSupport extends DaoSupport {

	/** Spring例外トランスレータ */
	private SQLExceptionTranslator exceptionTranslator;

	/** JdbcDaoSupportのjdbcTemplateに該当 */
	protected QueryRunnerEx qr;

	/**
	 * データソースのセット
	 * 
	 * @param ds
	 *            データソース
	 */
	public void setDataSource(DataSource ds) {
		// The runner is created only once. A later call with another data source is ignored, and a
		// runner already assigned to qr is kept.
		if (qr == null) {
			// Wrapping the data source in TransactionAwareDataSourceProxy makes the DbUtils calls
			// use the connection of the current Spring-managed transaction. Their statements
			// therefore commit or roll back together with the surrounding service code.
			qr = new QueryRunnerEx(new TransactionAwareDataSourceProxy(ds),
					true) {
				@Override
				protected ResultSet wrap(ResultSet rs) {
					// Every ResultSet read through this runner is passed through
					// StringReplacedResultSet.wrap before any handler sees it.
					return StringReplacedResultSet.wrap(rs);
				}
			};
		}
	}

	/**
	 * クエリランナーの取得
	 * 
	 * @return クエリランナー
	 */
	protected QueryRunnerEx getQueryRunner() {
		return qr;
	}

	/**
	 * 標準クエリメソッド.<br/>
	 * executeUpdateのエイリアス.<br/>
	 * 
	 * @param sql
	 *            更新SQL
	 * @param params
	 *            バインド変数
	 * @return 影響のあったレコード数
	 */
	protected int update(String sql, Object... params) {
		return executeUpdate(sql, params);
	}

	/**
	 * SQLでレコードを検索し、Listを返す.<br/>
	 * 
	 * @param type
	 *            カラム名を格納したクラス
	 * @param sql
	 *            条件を含むSQL
	 * @return 指定したクラスに格納したレコードのリスト
	 */
	protected <T> List<T> queryToBeanList(Class<T> type, String sql) {
		return executeQuery(sql, new BeanListHandler<T>(type,
				getRowProcessor()));
	}

	/**
	 * SQLでレコードを件数制限付きで検索し、Listを返す.<br/>
	 * 
	 * @param type
	 *            カラム名を格納したクラス
	 * @param sql
	 *            条件を含むSQL
	 * @param dto
	 *            件数制限条件
	 * @return 指定したクラスに格納したレコードのリスト
	 */
	protected <T> List<T> queryToLimitedBeanList(Class<T> type, String sql,
			LimitedCondition dto) {
		return executeLimitedQuery(type, sql, dto);
	}

	/**
	 * SQLでレコードを件数制限付きで検索し、Listを返す.<br/>
	 * 
	 * @param type
	 *            カラム名を格納したクラス
	 * @param sql
	 *            条件を含むSQL
	 * @param dto
	 *            件数制限条件
	 * @param params
     *            パラメータ
	 * @return 指定したクラスに格納したレコードのリスト
	 */
	protected <T> List<T> queryToLimitedBeanList(Class<T> type, String sql,
			LimitedCondition dto, Object... params) {
		return executeLimitedQuery(type, sql, dto, params);
	}

	/**
	 * SQLでレコードを検索し、Listを返す.<br/>
	 * @param type
	 *            カラム名を格納したクラス
	 * @param sql
	 *            条件を含むSQL
	 * @param params
     *            パラメータ
	 * @return 指定したクラスに格納したレコードのリスト
	 */
	protected <T> List<T> queryToBeanList(Class<T> type, String sql, Object... params) {
		return executeQuery(sql, new BeanListHandler<T>(type,
				getRowProcessor()), params);
	}
	
	/**
     * SQLでレコードを検索し、Listを返す.<br/>
     * @param type
     *            カラム名を格納したクラス
     * @param sql
     *            条件を含むSQL
     * @param params
     *            パラメータ
     * @return 指定したクラスに格納したレコードのリスト
     */
    protected <T> List<T> queryWithoutCardinalityFeedback(Class<T> type, String sql, Object... params) {
        try {
            return getQueryRunner().queryWithoutCardinalityFeedback(sql, new BeanListHandler<T>(type,
	            getRowProcessor()), params);
        } catch (SQLException e) {
            // The task name differs from the prepared-statement paths, but it only labels the
            // translated exception.
            throw translate("StatementCallback",
                    sql, e);
        }
    }

	/**
     * SQLでレコードを検索し、Listを返す.<br/>
     * バインド変数は使わない.<br/>
     * 
     * @param type
     *            カラム名を格納したクラス
     * @param sql
     *            条件を含むSQL
     * @param params
     * 			  パラメータ
     * @return 指定したクラスに格納したレコードのリスト
     */
    protected <T> List<T> queryToBeanListWithoutBind(Class<T> type, String sql, Object... params) {
        try {
            return getQueryRunner().queryWithoutBind(sql, new BeanListHandler<T>(type, getRowProcessor()), params);
        } catch (SQLException e) {
            throw translate("StatementCallback",
                    sql, e);
        }
    }

    /**
     * SQLでレコードをページャ条件に従って検索し、Listを返す.<br/>
     * @param type
     *            カラム名を格納したクラス
     * @param sql
     *            条件を含むSQL
     * @param orderBy
     *            orderBy以降のSQL
     * @param dto
     *            ページャ条件
     * @param params
     *            パラメータ
     * @return 指定したクラスに格納したレコードのリスト
     */
    protected <T> List<T> queryForPaging(Class<T> type, String sql, String orderBy, PagerCondition dto,
            Object... params) {
        return executeQueryForPaging(type, sql, orderBy, dto, params);
    }

	/**
	 * IDやコードを指定して0-1件を求める
	 * 
	 * @param type
	 *            カラム名を格納したクラス
	 * @param sql
	 *            条件を含むSQL
	 * @param params
	 *            パラメータ
	 * @return 指定したクラス
	 */
	protected <T> T queryToBean(Class<T> type, String sql, Object... params) {
		return executeQuery(sql, new BeanHandler<T>(type,
				getRowProcessor()), params);
	}

	/**
	 * キーを指定して0-1件を求める
	 * 
	 * @param sql
	 *            バインド変数を含むSQL
	 * @param params
	 *            バインド変数
	 * @return カラム名とカラムの値のペアのマップ
	 */
	protected Map<String, Object> queryToMap(String sql,
			Object... params) {
		return executeQuery(sql, new MapHandler(), params);
	}

	/**
	 * 該当レコードを カラム名とカラムの値のペアのマップ のリストとして取得する
	 * 
	 * @param sql
	 *            バインド変数を含むSQL
	 * @param params
	 *            バインド変数
	 * @return カラム名とカラムの値のペアのマップのリスト
	 */
	protected List<Map<String, Object>> queryToMapList(
			String sql, Object... params) {
		return executeQuery(sql, new MapListHandler(), params);
	}
	
    /**
     * ScalerHandlerでの取得
     * @param handler スカラーハンドラ
     * @param sql 条件を含むSQL
     * @param params パラメータ
     * @return オブジェクト
     */
    protected Object queryToScalar(ScalarHandler handler, String sql, Object... params) {
        return executeQuery(sql, handler, params);
    }
    
    /**
     * ScalerHandlerでの取得
     * @param handler スカラーハンドラ
     * @param sql 条件を含むSQL
     * @return オブジェクト
     */
    protected Object queryToScalar(ScalarHandler handler, String sql) {
        return executeQuery(sql, handler);
    }

	/**
	 * 行処理を返す.<br/>
	 * 行処理はアプリによって差し替えが可能.<br/>
     * @return 行処理
     */
    protected RowProcessor getRowProcessor() {
        // Every bean-based query in this class uses this processor, and subclasses override it to
        // change how columns map to properties. Map and scalar queries do not use it.
        return getHyphenatedRemoveBeanProcessor();
    }

    /**
     * ハイフンを削除するプロセッサを取得.<br/>
     * @return ハイフンを削除するプロセッサ
     */
    protected RowProcessor getHyphenatedRemoveBeanProcessor() {
        // A new processor is built on each call, so no mapping state is shared between queries.
        return new BasicRowProcessor(new HyphenatedRemoveBeanProcessor());
    }

	/**
	 * マップの値をsetterのある値にcopyする.<br/>
	 * setterの属性と合致するキーがマップにある場合、値を設定する.<br/>
	 * 値がBigDecimalでプロパティの型が異なる場合は、Integer、Long、Float、Double、
	 * Stringへ変換して設定する.設定できなかったプロパティは無視する.<br/>
	 * @param dest
	 *            コピー先
	 * @param orig
	 *            コピー元マップ
	 */
	public void copyMapToBean(Object dest, Map<String, Object> orig) {
		PropertyDescriptor[] destDescriptors = PropertyUtils
				.getPropertyDescriptors(dest);
		for (int i = 0; i < destDescriptors.length; i++) {
			String name = destDescriptors[i].getName();
			// Keys must match the property name exactly, including case, and entries with other
			// keys are ignored. A key that is present with a null value still sets null.
			if (!orig.containsKey(name)) {
				continue;
			}
			// Any failure for one property, such as a missing setter, a failed conversion or a
			// type mismatch, skips only that property. The remaining properties are still copied,
			// and nothing is reported.
			try {
				Object value = orig.get(name);
				Class<?> propertyType = destDescriptors[i].getPropertyType();
				
				// Only the wrapper types listed are converted, and the conversion goes through the
				// decimal's string form. For example, 12 becomes Integer 12, but 12.50 cannot be
				// parsed as an Integer, so the catch below skips that property. A primitive int or
				// long property gets the BigDecimal unchanged, the setter call fails, and that
				// property is skipped.
				if (value instanceof BigDecimal && propertyType != BigDecimal.class) {
					if (propertyType == Integer.class) {
						value = NumberUtils.createInteger(value.toString());
					} else if (propertyType == Long.class) {
						value = NumberUtils.createLong(value.toString());
					} else if (propertyType == Float.class) {
						value = NumberUtils.createFloat(value.toString());
					} else if (propertyType == Double.class) {
						value = NumberUtils.createDouble(value.toString());
					} else if (propertyType == String.class) {
						value = value.toString();
					}
				}
				
				PropertyUtils.setSimpleProperty(dest, name, value);
			} catch (Exception e) {
				// do nothing.
			}
		}
	}

	/**
	 * Daoのプロパティのチェック
	 * 
	 * @throws IllegalArgumentException
	 *             クエリランナーが注入されてない場合
	 */
	protected void checkDaoConfig() {
		// Spring's DaoSupport calls this from afterPropertiesSet, so a DAO without setDataSource
		// fails at startup rather than on its first query.
		if (qr == null) {
			throw new IllegalArgumentException(
					"'dataSource' or 'QueryRunner' is required");
		}
	}

	protected <T> List<T> executeQueryForPaging(Class<T> type, String sql,
			String orderBy, PagerCondition dto, Object... params) {
		try {
			return getQueryRunner().queryForPaging(sql, orderBy, null, dto,
					new BeanListHandler<T>(type, getRowProcessor()), params);
		} catch (SQLException e) {
			throw translate(
					"PreparedStatementCallback", sql, e);
		}
	}

	protected <T> List<T> executeLimitedQuery(Class<T> type, String sql,
			LimitedCondition dto, Object... params) {
		try {
			return getQueryRunner().queryLimited(sql,
					new BeanListHandler<T>(type, getRowProcessor()), dto, params);
		} catch (SQLException e) {
			throw translate(
					"PreparedStatementCallback", sql, e);
		}
	}

	/**
	 * クエリメソッド.<br/>
	 * 基本的なExecuteQueryをラップする.<br/>
	 * SQLExceptionはDataAccessExceptionに変換する.<br/>
	 * @param sql 条件をもつSQL
	 * @param rsh リザルトセットハンドラ
	 * @param params バインド変数
     * @return 返り値
     */
    protected <T> T executeQuery(String sql,
			ResultSetHandler<T> rsh, Object... params) {
		try {
			return getQueryRunner().query(sql, rsh, params);
		} catch (SQLException e) {
			// Every SQLException leaves as an unchecked DataAccessException. The task name only
			// labels the translated exception.
			throw translate(
					"PreparedStatementCallback", sql, e);
		}
	}

	protected int executeUpdate(String sql, Object... params) {
		try {
			return getQueryRunner().update(sql, params);
		} catch (SQLException e) {
			throw translate(
					"PreparedStatementCallback", sql, e);
		}
	}

	/**
	 * SQLExceptionをDataAccessExceptionに変換する.<br/>
	 * 例外トランスレータが分類できない場合はUncategorizedSQLExceptionとする.<br/>
	 * @param task 処理名
	 * @param sql 実行したSQL
	 * @param e 発生した例外
	 * @return 変換後の例外
	 */
	private DataAccessException translate(String task, String sql, SQLException e) {
		DataAccessException dae = getExceptionTranslator().translate(task, sql, e);
		// The translator may return null when it cannot classify the error. The fallback means
		// callers always get a non-null exception to throw.
		return (dae != null ? dae : new UncategorizedSQLException(task, sql, e));
	}

	/**
	 * 例外トランスレータのゲッター.<br/>
     * @return 例外トランスレータ
     */
    public synchronized SQLExceptionTranslator getExceptionTranslator() {
		// The translator is built lazily on the first translation and then reused. This needs qr
		// to be set, because getQueryRunner() returns it directly. synchronized keeps concurrent
		// first failures from creating two translators.
		if (exceptionTranslator == null) {
			DataSource dataSource = getQueryRunner()
			.getDataSource();
			if (dataSource != null) {
				// If DataSource exists, use SQLErrorCodeSQLExceptionTranslator.
				exceptionTranslator = new SQLErrorCodeSQLExceptionTranslator(
						dataSource);
			} else {
				// Else, use SQLStateSQLExceptionTranslator as default.
				exceptionTranslator = new SQLStateSQLExceptionTranslator();
			}
		}
		return exceptionTranslator;
	}

}
