/*
 * Appends a modulus-11 check digit to a string of 2 to 10 decimal digits.
 */
package jp.co.belrario.si.fw.util;

import jp.co.belrario.si.fw.exception.ApplicationException;

/**
 * チェックデジットの計算をするのに使用します。
 * 
 */
public class CheckDigitUtil {

	/**
	 * コンストラクタ
	 */
	private CheckDigitUtil() {
		// ユーティリティクラスなのでprivateで隠蔽
	}

	/**
	 * チェックデジット判定
	 * 下から2, 3, 4, 5, 6, 7, 2, 3, 4, 5
	 * 例）
	 * 123456 → 1234560
	 * (6*2　+ 5*3 + 4*4 + 3*5 + 2*6 + 1*7) % 11 = 0
	 * この場合　余りが0であるため文字列の最後に0を加える。
	 * @param str チェックデジットを付加する文字列
	 * @return チェックデジットを計算した文字列
	 * @throws ApplicationException 処理を行う文字列が2文字未満、10文字超の場合 or 内部で発生した例外 
	 */
	public static String modChkDigit(String str) throws ApplicationException {
		int sum = 0;
		int cd = 0;

		try {
			// Both bounds are inclusive, giving one weight per position from the right.
			if (str == null || str.length() < 2 || 10 < str.length()) {
				throw new ApplicationException("引数の文字列が処理範囲外です["+ str + "]");
			}

			int len = str.length();
			// The two rightmost digits are always present, so they take weights 2 and 3 without a
			// length check; each further position adds its weight only if the string is long
			// enough.
			sum += Integer.parseInt(str.substring(len - 1, len)) * 2;
			sum += Integer.parseInt(str.substring(len - 2, len - 1)) * 3;

			if (len >= 3) {
				sum += Integer.parseInt(str.substring(len - 3, len - 2)) * 4;
			}

			if (len >= 4) {
				sum += Integer.parseInt(str.substring(len - 4, len - 3)) * 5;
			}

			if (len >= 5) {
				sum += Integer.parseInt(str.substring(len - 5, len - 4)) * 6;
			}

			if (len >= 6) {
				sum += Integer.parseInt(str.substring(len - 6, len - 5)) * 7;
			}

			if (len >= 7) {
				sum += Integer.parseInt(str.substring(len - 7, len - 6)) * 2;
			}

			if (len >= 8) {
				sum += Integer.parseInt(str.substring(len - 8, len - 7)) * 3;
			}

			if (len >= 9) {
				sum += Integer.parseInt(str.substring(len - 9, len - 8)) * 4;
			}

			if (len >= 10) {
				sum += Integer.parseInt(str.substring(len - 10, len - 9)) * 5;
			}

			int mod = sum % 11;
			// For "12": 2*2 + 1*3 = 7, mod is 7, cd is 4, result "124"; a remainder of 1 would
			// give cd 10, which is two digits, hence the 0 rule below.
			cd = 11 - mod;

			// チェックデジットの判定
			if (mod == 1 || mod == 0) {
				// 余りが0または1の場合は0を付加する
				str += '0';
			} else {
				str += String.valueOf(cd);
			}

		} catch (Exception e) {
			// A non-digit character makes parseInt throw NumberFormatException, which reaches the
			// caller wrapped in an ApplicationException.
			throw new ApplicationException(e);
		}

		return str;
	}
}
