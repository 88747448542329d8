package jp.co.belrario.si.fw.util;

import java.security.SecureRandom;

public class PasswordGenerator {

	private static final String SEED_CHARSET = "23456789" // 数
			+ "abcdefghijkmnpqrstuvwxyz" // 小文字（l と oを抜いている）
			+ "ABCDEFGHJKLMNPQRSTUVWXYZ";// 大文字（I と Oを抜いている）

	/**
	 * ランダムな英数字（大文字小文字）の文字列を生成する。
	 * @param length 文字数
	 * @return ランダムな文字列
	 */
	public static String generate(int length) {
		if (length < 1) {
			throw new RuntimeException("長さは1以上を指定して下さい。");
		}

		// 乱数生成オブジェクトを作成
		SecureRandom rand = new SecureRandom();
		StringBuilder sb = new StringBuilder();

		// 指定された文字数になるまで繰り返す
		for (int i = 0; i < length; i++) {
			// 利用文字数の範囲内の値をランダムに取得
			int pos = rand.nextInt(SEED_CHARSET.length());
			// 取得した値の索引に該当する文字を get する
			sb.append(SEED_CHARSET.charAt(pos));
		}
		return sb.toString();
	}
}
