package jp.co.belrario.si.fw.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.belrario.si.fw.exception.ApplicationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 日付処理ユーティリティクラスです。
 * 
 */
public class DateUtil {

	/** デフォルトのパターン文字列 */
	static final String DEFAULT_SIMPLEDATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	
	/** 曜日用パターン文字列 */
	private static String DAY_OF_WEEK_DATE_FORMAT = "E";
	
	/** 最大年 */
	public static final int YEAR_MAX = 9999;

	/** 最小年 */
	public static final int YEAR_MIN = 1900;
	
	/**
	 * コンストラクタ
	 */
	private DateUtil() {
		//何もしない, ユーティリティクラスのためprivateで隠蔽
	}

	/**
	 * yyyymmddをyyyy/mm/ddに変換する。
	 * 
	 * @param yyyymmdd String
	 * @return yyyy/mm/dd形式では、YYYYMMDDで来た日付をこの文字列の型に変更して返す。（無理の場合はyyyymmddで返す）
	 * @throws ApplicationException ユーティリティ内部での例外で起きる例外をスロー
	 */
	public static String yyyymmddPlusSlash(String yyyymmdd) throws ApplicationException {

		try {
			if (yyyymmdd == null) {
				return yyyymmdd;
			}

			if (yyyymmdd.length() != 8) {
				return yyyymmdd;
			}
			
			// Only the length is checked, not the digits. "20090115" gives "2009/01/15"; any other
			// length is returned unchanged.
			yyyymmdd = yyyymmdd.substring(0,4) + "/" + yyyymmdd.substring(4, 6) + "/" + yyyymmdd.substring(6, 8);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}

		return yyyymmdd;
	}

	/**
	 * YYYYMMをYYYY/MMに変換する。
	 * @param yyyymm 変換する文字列
	 * @return yyyy/mm形式の文字列
	 * @throws ApplicationException
	 */
	public static String yyyymmPlusSlash(String yyyymm) throws ApplicationException {

		try {
			if (yyyymm == null) {
				return yyyymm;
			}

			if (yyyymm.length() != 6) {
				return yyyymm;
			}
			
			yyyymm = yyyymm.substring(0,4) + "/" + yyyymm.substring(4, 6);
		} catch (Exception e) {
			return yyyymm;
		}

		return yyyymm;
	}

	/**
	 * hhmmをhh:mmに変換する。
	 * @param hhmm 変換する文字列
	 * @return hh:mm形式の文字列
	 * @throws ApplicationException
	 */
	public static String hhmmPlusColon(String hhmm) throws ApplicationException {

		try {
			if (hhmm == null) {
				return hhmm;
			}

			if (hhmm.length() != 4) {
				return hhmm;
			}
			
			hhmm = hhmm.substring(0,2) + ":" + hhmm.substring(2, 4);
		} catch (Exception e) {
			return hhmm;
		}

		return hhmm;
	}
	
	/**
	 * 指定の日付フォーマットで文字列を日付型に変換します。
	 * 日付型文字列不正時にはnullを返します。
	 * 
	 * @param value 変換文字列
	 * @return 成功した場合は変換後日付型データ、失敗した場合はnull
	 */
	public static Date parseDate(String value) {

			return DateUtil.parseDate(value, DateUtil.DEFAULT_SIMPLEDATE_FORMAT);

	}

	/**
	 * 指定の日付フォーマットで文字列を日付型に変換します。
	 * 日付型文字列不正時にはnullを返します。
	 * 
	 * @param value 変換文字列
	 * @param pattern パターン文字列
	 * @return 成功した場合は変換後日付型データ、失敗した場合はnull
	 */
	public static Date parseDate(String value, String pattern) {

		if (value == null) {
			return null;
		}

		try {
			TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setTimeZone(tz);
			
			// Non-lenient parsing rejects out-of-range fields such as 2009/02/30 instead of
			// rolling them into March. Text left after a match is still accepted. Only
			// ParseException is caught, so a null or malformed pattern throws.
			sdf.setLenient(false); // 厳密なフラグ

			Date parsed = sdf.parse(value);  // 未入力でも呼ばれるため例外が発生してもcatchするのみ

				return parsed;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 日付型からjava.sql.Dateを作成して返します。
	 * 
	 * @param value java.util.Date
	 * @return 変換成功時：java.sql.Date。nullの場合はnull
	 */
	public static java.sql.Date toSqlDate(java.util.Date value){

		if (value == null) {
			return null;
		}

		// The millisecond value is kept as it is, including the time of day.
		return new java.sql.Date(value.getTime());
	}

	/**
	 * 日付型からjava.sql.Timestampを作成して返します。
	 * 
	 * @param value java.util.Date
	 * @return 変換成功時：java.sql.Timestamp。nullの場合はnull
	 */
	public static Timestamp toSqlTimestamp(Date value){

		if (value == null) {
			return null;
		}

		return new Timestamp(value.getTime());
	}

	/**
	 * デフォルトパターンでシステム日時を文字列で取得します。
	 * 
	 * @return String
	 */
	public static String getSysDateString() {
		return getSysDateString(DEFAULT_SIMPLEDATE_FORMAT);
	}

	/**
	 * 指定パターンでシステム日時を文字列で取得します。
	 * 
	 * @param pattern パターン
	 * @return String
	 */
	public static String getSysDateString(String pattern) {

		SimpleDateFormat f = new SimpleDateFormat(pattern);
		return f.format(Calendar.getInstance(TimeZone.getDefault()).getTime());

	}

	/**
	 * システム日付を取得します。
	 * 
	 * @return java.sql.Date
	 */
	public static java.sql.Date getSysDate() { 
			return new java.sql.Date(Calendar.getInstance().getTime().getTime());
	}

	/**
	 * システム日時を取得します。
	 * 
	 * @return java.sql.Timestamp
	 */
	public static java.sql.Timestamp getSysDateTime() { 
			return new Timestamp(Calendar.getInstance().getTime().getTime());
	}

	/**
	 * システム時刻を取得します。
	 * 
	 * @return java.sql.Time
	 */
	public static java.sql.Time getSysTime() { 
			return new Time(Calendar.getInstance().getTime().getTime());
	}

	
	/**
	 * デフォルトのフォーマットで文字列をjava.sql.Timestampに変換して返します。
	 * 変換できない場合はnullを返します。
	 * 
	 * @param value 変換する文字列
	 * @return 変換成功時 java.sql.Timestamp。変換できなかった場合はnull
	 */
	public static java.sql.Timestamp toTimestamp(String value){
		return toTimestamp(value, DEFAULT_SIMPLEDATE_FORMAT);
	}

	/**
	 * 文字列をjava.sql.Timestampに変換して返します。
	 * 変換できない場合はnullを返します。
	 * 
	 * @param value 変換する文字列
	 * @param pattern 日付フォーマットパターン文字列
	 * @return 変換成功時 java.sql.Timestamp。変換できなかった場合はnull
	 */
	public static java.sql.Timestamp toTimestamp(String value, String pattern){
		
		if (value == null) {
			return null;
		}

		// parseDate returns null for a value that does not parse. The NullPointerException from
		// getTime is caught here, so the caller gets null.
		try {
			return new Timestamp(parseDate(value,pattern).getTime());
		} catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * デフォルトパターンでTimestamp型をフォーマットして文字列で返します。
	 * 
	 * @param time Timestamp型の時刻
	 * @return フォーマットされた日付を示す文字列
	 */
	public static String formatTimestamp(Timestamp time) {

		return formatTimestamp(time, DEFAULT_SIMPLEDATE_FORMAT);
	}

	/**
	 * 指定パターンでTimestamp型をフォーマットして文字列で返します
	 * 
	 * @param time Timestamp型の時刻
	 * @param format フォーマット文字列
	 * @return フォーマットされた日付を示す文字列
	 */
	public static String formatTimestamp(Timestamp time, String format) {

		// A null time gives "" rather than null, which is why getNendo(Timestamp) returns "" for
		// null.
		if (time == null) {
			return "";
		}

		if (format == null) {
			throw new IllegalArgumentException("The value of an argument is inaccurate.");
		}

		SimpleDateFormat sdf =
			new SimpleDateFormat(format, Locale.getDefault());
		// Formatting always uses JST, while parsing and the other methods use the default zone.
		// When the default is not JST, getNendo(Timestamp) and getNendo(Date) can disagree around
		// midnight at a month change.
		sdf.setTimeZone(TimeZone.getTimeZone("JST"));

		return sdf.format(time);
	}
	
    /**
     * システム日付をもとに現在の年度を文字列で返します。
     *
     * @return 年度
     */
    public static String getSysNendo() {

    	java.sql.Date date = getSysDate();
    	return getNendo(date);

    }

    /**
     * システム日付をもとに前年の年度を文字列で返します。
     *
     * @return 年度
     */
    public static String getZenNendo() {

    	 return Integer.toString(Integer.parseInt(getSysNendo()) - 1); 
    }

    /**
     * 渡された日付をもとに前年の年度を文字列で返します。
     *
     * @param yyyyMM 日付(yyyymm形式)
     * @return 年度
     */
    public static String getZenNendo(String yyyyMM) {

    	// An empty yyyyMM makes getNendo return "", which parseInt rejects with
    	// NumberFormatException.
    	return Integer.toString(Integer.parseInt(getNendo(yyyyMM)) - 1); 
    }
    
    /**
     * 年度を取得します。
     *
     * @param yyyyMM 指定月
     * @return 年度
     */
    public static String getNendo(String yyyyMM) {

    	if (StringUtils.isEmpty(yyyyMM)) {
    		return "";
    	}

    	// The fiscal year starts in April. Months 4 to 12 keep the year and months 1 to 3 give the
    	// previous year, so "200903" gives "2008" and "200904" gives "2009". Non-digit text, or
    	// text shorter than five characters, throws a runtime exception.
    	if (Integer.parseInt(yyyyMM.substring(4)) > 3){
    		return yyyyMM.substring(0, 4);
    	} else {
    		return Integer.toString(Integer.parseInt(yyyyMM.substring(0, 4)) - 1);
    	}

    }

    /**
     * 年度を取得します。
     *
     * @param date 指定日
     * @return 年度
     */
    public static String getNendo(Date date) {

    	String yyyyMM = new SimpleDateFormat("yyyyMM").format(date);
    	if (StringUtils.isEmpty(yyyyMM)) {
    		return "";
    	}

    	if (Integer.parseInt(yyyyMM.substring(4)) > 3){
    		return yyyyMM.substring(0, 4);
    	} else {
    		return Integer.toString(Integer.parseInt(yyyyMM.substring(0, 4)) - 1);
    	}
    }

    /**
     * 年度を取得します。
     *
     * @param time 指定日付(Timestamp型)
     * @return 年度
     */
    public static String getNendo(Timestamp time) {

    	String yyyyMM = formatTimestamp(time, "yyyyMM");
    	if (StringUtils.isEmpty(yyyyMM)) {
    		return "";
    	}

    	if (Integer.parseInt(yyyyMM.substring(4)) > 3){
    		return yyyyMM.substring(0, 4);
    	} else {
    		return Integer.toString(Integer.parseInt(yyyyMM.substring(0, 4)) - 1);
    	}
    }

    /**
     * 月初(月の最初の日)を返します。
     *
     * @param date 日付(Timestamp型)
     * @return Timestamp 月初
     */
    public static Timestamp getFirstDayOfMonth(Timestamp date) {

    	// A null date throws NullPointerException here, unlike the String overload, which returns
    	// null.
    	return new Timestamp(getFirstDayOfMonth(date.getTime()));
    }

    /**
     * 月初(月の最初の日)を返します。
     *
     * @param date 日付(String型)
     * @param format 日付フォーマット
     * @return Timestamp 月初
     */
    public static Timestamp getFirstDayOfMonth(String date, String format) {

    	if (date == null) {
    		return null;
    	}

    	Date d = parseDate(date, format);
    	if (d == null) {
    		return null;
    	}

    	return new Timestamp(getFirstDayOfMonth(d.getTime()));
    }

    /**
     * 月初(月の最初の日)を返します。
     *
     * @param time UNIX時間(ミリ秒単位)
     * @return UNIX時間(ミリ秒単位)
     */
    public static long getFirstDayOfMonth(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int firstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        // Only the day changes and the time of day is kept, so 2009/02/15 10:30 gives 2009/02/01
        // 10:30.
        calendar.set(Calendar.DAY_OF_MONTH, firstDay);

        return calendar.getTimeInMillis();
    }

    /**
     * 月末(月の最終日)を返します。
     *
     * @param date 日付(Timestamp型)
     * @return Timestamp 月末
     */
    public static Timestamp getLastDayOfMonth(Timestamp date) {

    	// A null date throws NullPointerException here, unlike the String overload, which returns
    	// null.
    	return new Timestamp(getLastDayOfMonth(date.getTime()));
    }

    /**
     * 月末(月の最終日)を返します。
     *
     * @param date 日付(String型)
     * @param format 日付フォーマット
     * @return Timestamp 月末
     */
    public static Timestamp getLastDayOfMonth(String date, String format) {

    	if (date == null) {
    		return null;
    	}

    	Date d = parseDate(date, format);
    	if (d == null) {
    		return null;
    	}

    	return new Timestamp(getLastDayOfMonth(d.getTime()));
    }

    /**
     * 月末(月の最終日)を返します。
     *
     * @param time UNIX時間(ミリ秒単位)
     * @return UNIX時間(ミリ秒単位)
     */
    public static long getLastDayOfMonth(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The actual maximum follows the month and leap year: 28 or 29 for February, 30 or 31
        // otherwise. The time of day is kept, so this is not the last instant of the month.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, lastDay);

        return calendar.getTimeInMillis();
    }
    /**
     * 指定の日付が有効か無効かチェックします。
     * 有効：true
     * 無効：false
     * <br>
     *
     * @param time 日付(Timestamp型)
     * @return true:有効, false:無効
     */
    public static boolean isValid(Timestamp time) {

    	if (time == null) {
    		return false;
    	}

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.getTime());
        int year = calendar.get(Calendar.YEAR);

        // Both bounds are inclusive, and the year is read in the default time zone.
        if (YEAR_MIN <= year && year <= YEAR_MAX) {
        	return true;
        }

		return false;
    }

    /**
     * 指定の日付が有効か無効かチェックします。
     * 有効：true
     * 無効：false
     * <br>
     * @param time 日付(String型)
     * @param format フォーマット文字列
     * @return true:有効, false:無効
     */
    public static boolean isValid(String time, String format) {

    	if (StringUtils.isBlank(time)) {
    		return false;
    	}

    	Date d = parseDate(time, format);
    	if (d != null && isValid(new Timestamp(d.getTime()))) {
        	return true;
    	}

		return false;
    }

    /**
     * 指定の日付が有効か無効かチェックします。
     * 有効：true
     * 無効：false
     *
     * @param time 日付(String型)
     * @return true:有効、false:無効
     */
    public static boolean isValid(String time) {

    	return isValid(time, DateUtil.DEFAULT_SIMPLEDATE_FORMAT);
    }
    

    /**
     * 2つの日付の差を求めます。
     * 前：日付１、後：日付２の差を求める
     *   ex)日付１：2009/01/01, 日付2：2009/01/10 の場合、-9
     *   ex)日付１：2009/01/10, 日付2：2009/01/01 の場合、9
     * 
     * @param date1 日付１(Timestamp型)
     * @param date2 日付２(Timestamp型)
     * @return 日付の差　計算できない場合はnullを返却
     */
    public static String differenceDate(Timestamp date1, Timestamp date2) {

    	if (date1 == null || date2 == null) {
    		return null;
    	}

    	// The full millisecond value is passed on; the Date overload truncates to midnight.
    	return differenceDate(new java.sql.Date(date1.getTime())
    							,new java.sql.Date(date2.getTime()));

    }

    /**
     * 2つの日付の差を求めます。
     * 前：日付１、後：日付２の差を求める
     * ex)日付１：2009/01/01, 日付2：2009/01/10 の場合、-9
     * ex)日付１：2009/01/10, 日付2：2009/01/01 の場合、9
     * 
     * @param date1 日付１(Date型)
     * @param date2 日付２(Date型)
     * @return 日付の差　計算できない場合はnullを返却
     */
    public static String differenceDate(Date date1, Date date2) {

    	if (date1 == null || date2 == null) {
    		return null;
    	}
    	
        // Both dates are cut to midnight, so time of day never changes the result. Days are
        // counted by stepping the calendar rather than dividing milliseconds, so a daylight-saving
        // shift cannot lose a day. The cost grows with the gap in days.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(DateUtils.truncate(date1, Calendar.DATE));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(DateUtils.truncate(date2, Calendar.DATE));

        int count = 0;
        // An earlier date1 gives a negative count: 01/01 against 01/10 takes nine steps and gives
        // -9.
        if(cal1.before(cal2)) {
            while(cal1.before(cal2)) {
                cal1.add(Calendar.DAY_OF_MONTH, 1);
                count--;
            }
        } else {
            // Starting at -1 makes equal dates return 0 after one backward step. For 2009/01/10
            // against 2009/01/01, ten steps reach 2008/12/31 and give 9.
            count--;
            while(!cal1.before(cal2)) {
                cal1.add(Calendar.DAY_OF_MONTH, -1);
                count++;
            }
        }

        return Integer.toString(count);
         
       
    }

    /**
     * 指定日の曜日を取得します。
     * 
     * @param time 日付(String型)
     * @return 日付に対する曜日(月,火,水,木,金,土,日)
     */
    public static String getDayOfWeek(String time) {

    	if (StringUtils.isBlank(time)) {
    		return null;
    	}

    	return getDayOfWeek(time, DEFAULT_SIMPLEDATE_FORMAT);
    }

    /**
     * 指定日の曜日を取得します。
     * ＜ポイント＞
     * フォーマット指定でyyyy/MMだけの指定などに対応できる
     * 
     * @param time フォーマットに関連した指定日(String型)
     * @param format フォーマット時に指定したい文字列
     * @return 日付に対する曜日(月,火,水,木,金,土,日)
     */
    public static String getDayOfWeek(String time, String format) {

    	if (StringUtils.isBlank(time) || StringUtils.isBlank(format)) {
    		return null;
    	}

    	// A value that does not parse gives a null Date, and so a null weekday.
    	Date d = parseDate(time, format);
    	return getDayOfWeek(d);
    }

    /**
     * 指定日の曜日を取得します。
     * 
     * @param time 指定日(Timestamp型)
     * @return 日付に対する曜日(月,火,水,木,金,土,日)
     */
    public static String getDayOfWeek(Timestamp time) {

    	if (time == null) {
    		return null;
    	}

    	return getDayOfWeek(new Date(time.getTime()));
    }

    /**
     * 指定日の曜日を取得します。
     * 
     * @param date 指定日(Date型)
     * @return 日付に対する曜日(月,火,水,木,金,土,日)
     */
    public static String getDayOfWeek(Date date) {

    	if (date == null) {
    		return null;
    	}

    	// Locale.JAPAN with "E" always gives the short Japanese weekday name, whatever the default
    	// locale is.
    	DateFormat dateFormat = new SimpleDateFormat(DAY_OF_WEEK_DATE_FORMAT, Locale.JAPAN);
    	return dateFormat.format(date);


    }

    
    
}
