/*
 * Converts between comma-formatted number text and BigDecimal for Struts. Only the first submitted
 * value is read, commas are removed, and blank text becomes null; the reverse direction is the
 * value's own toString.
 */
package jp.co.belrario.si.fw.interceptor;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.util.StrutsTypeConverter;

/**
 * {@link BigDecimal}と{@link String}間の変換を行うクラス.
 *
 */
public class BigDecimalConverter extends StrutsTypeConverter {

	/* (非 Javadoc)
	 * @see org.apache.struts2.util.StrutsTypeConverter#convertFromString(java.util.Map, java.lang.String[], java.lang.Class)
	 */
	@Override
	public Object convertFromString(Map context, String[] values, Class toClass) {
		if (values == null || values.length == 0) {
			return null;
		}

		String text = values[0];

		// コンマ削除
		text = StringUtils.remove(text, ",");
		if (StringUtils.isBlank(text)) {
			return null;
		}

		// For example, "1,234.50" becomes "1234.50" and then BigDecimal 1234.50; text that still
		// isn't numeric makes the constructor throw NumberFormatException.
		return new BigDecimal(text);
	}

	/* (非 Javadoc)
	 * @see org.apache.struts2.util.StrutsTypeConverter#convertToString(java.util.Map, java.lang.Object)
	 */
	@Override
	public String convertToString(Map context, Object value) {
		// BigDecimal.toString may use exponent notation, so a value such as 1E+3 comes back
		// without commas or plain digits.
		return value.toString();
	}
}
