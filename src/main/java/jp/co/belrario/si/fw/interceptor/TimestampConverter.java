/*
 * Struts2 type converter between form strings and Timestamp. It accepts a full date-time or a
 * date-only string and outputs date-only text when the time part is exactly midnight.
 */
package jp.co.belrario.si.fw.interceptor;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import jp.co.belrario.si.fw.util.DateUtil;

import org.apache.struts2.util.StrutsTypeConverter;

/**
 * {@link Timestamp}と{@link String}間の変換を行うクラス.
 *
 */
public class TimestampConverter extends StrutsTypeConverter {

	@Override
	public Object convertFromString(Map context, String[] values, Class toClass) {
		// Only values[0] is converted; any further values are ignored.
		if (values == null || values.length == 0) {
			return null;
		}

		Timestamp tm = null;
		// yyyy/MM/dd HH:mm:ssの場合
		if (values[0].length() == 19) {
			// A 19-character string, the length of the full pattern, is read with time; any other
			// length, e.g. 10 characters, is read as a date only.
			tm = DateUtil.toTimestamp(values[0], "yyyy/MM/dd HH:mm:ss");
		} else {
			// それ以外はyyyy/MM/ddとして変換
			tm = DateUtil.toTimestamp(values[0], "yyyy/MM/dd");
		}
		return tm;
	}

	@Override
	public String convertToString(Map context, Object value) {
		// Timestamp以外はnull
		if ((value == null) || !Timestamp.class.isInstance(value)) {
			return null;
		}

		Timestamp tm = (Timestamp) value;

		// 時・分・秒を判定して適切なフォーマットで変換する
		Calendar cal = Calendar.getInstance();
		cal.setTime(tm);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// A time of exactly 00:00:00 in the default time zone prints as a date only, which parses
		// back to the same midnight Timestamp.
		String s = null;
		// すべて0であることが判明したら、時分秒はドロップ
		if (hour == 0 && minute == 0 && second == 0) {
			s = DateUtil.formatTimestamp(tm, "yyyy/MM/dd");
		} else {
			s = DateUtil.formatTimestamp(tm, "yyyy/MM/dd HH:mm:ss");
		}
		return s;
	}

}
