package jp.co.belrario.si.fw.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * <p>
 * 登録するFormクラスのNULL値を除くメソッド。
 * </p>
 * 
 * 
 */
public class NullExclusionToStringBuilder extends ReflectionToStringBuilder {

	/**
	 * CSV用の出力形式を設定
	 */
	public static final CSVToStringStyle CSV_STYLE = new CSVToStringStyle();

	/**
	 * ToStringの出力形式を定義した内部クラス。
	 *
	 */
	public static final class CSVToStringStyle extends ToStringStyle {
		private static final long serialVersionUID = 1L;

		CSVToStringStyle() {
			this.setUseClassName(false);
			this.setUseIdentityHashCode(false);
			this.setUseFieldNames(true);
			this.setContentStart("");
			this.setContentEnd("");
		}

		private Object readResolve() {
			return ToStringStyle.SIMPLE_STYLE;
		}
	}

	/**
	 * コンストラクタ。
	 * @param object 処理対象クラス
	 * @param style 出力形式
	 * @param buffer StringBuffer
	 */
	public NullExclusionToStringBuilder(Object object, ToStringStyle style,
			StringBuffer buffer, Class reflectUpToClass,
			boolean outputTransients, boolean outputStatics) {

		super(object, style, buffer, reflectUpToClass, outputTransients,
				outputStatics);
	}

	/**
	 * NULLを除くメソッド。
	 */
	protected void appendFieldsIn(Class clazz) {
		if (clazz.isArray()) {
			this.reflectionAppendArray(this.getObject());
			return;
		}
		Field[] fields = clazz.getDeclaredFields();
		AccessibleObject.setAccessible(fields, true);
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			String fieldName = field.getName();
			if (this.accept(field)) {
				try {
					// Warning: Field.get(Object) creates wrappers objects
					// for primitive types.
					Object fieldValue = this.getValue(field);
					// ここでNullと空文字判断を行っています
					if (fieldValue != null) {
						if (fieldValue instanceof String) {
							if (((String) fieldValue).trim().length() != 0) {
								this.append(fieldName, fieldValue);
							}
						} else {
							this.append(fieldName, fieldValue);
						}
					}
				} catch (IllegalAccessException ex) {
					// this can't happen. Would get a Security exception
					// instead
					// throw a runtime exception in case the impossible
					// happens.
					throw new InternalError("Unexpected IllegalAccessException: "
							+ ex.getMessage());
				}
			}
		}
	}

	/**
	 * nullでないプロパティだけを掲載する。
	 * 
	 * @param object
	 *            処理対象オブジェクト
	 * @return ログ文字列
	 */
	public static String reflectionToString(Object object) {
		return new NullExclusionToStringBuilder(object, CSV_STYLE, null, null,
				false, false).toString();
	}

	/**
	 * nullでないプロパティだけを掲載する。<br>
	 * excludesに指定されたプロパティは掲載しない。
	 * 
	 * @param object
	 *            処理対象オブジェクト
	 * @param excludes
	 *            apacheのExcludeFieldNamesに該当する指定
	 * @return ログ文字列
	 */
	public static String reflectionToString(Object object, String[] excludes) {
		NullExclusionToStringBuilder builder = new NullExclusionToStringBuilder(
				object, CSV_STYLE, null, null, false, false);
		builder.setExcludeFieldNames(excludes);
		return builder.toString();
	}
}
