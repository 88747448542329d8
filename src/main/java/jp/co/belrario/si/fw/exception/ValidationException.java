/*
 * Unchecked exception carrying a ValidationPack from service code up to
 * ServiceValidationInterceptor, which copies the pack's messages onto the action and re-displays
 * the input screen.
 */
package jp.co.belrario.si.fw.exception;

import jp.co.belrario.si.fw.message.ValidationPack;

/**
 * 設定ファイル等によるエラー発生時の例外.
 *
 */

public class ValidationException extends RuntimeException {

	/**
	 * Held as given, so it may be null if a caller passes null; subclasses read it directly.
	 */
	protected ValidationPack vp;

	/**
	 * コンストラクタ.
	 * @param vp ValidationPack
	 */
	public ValidationException(ValidationPack vp) {
		this.vp = vp;
	}

	/**
	 * ValidationPackを取得
	 * @return ValidationPack
	 */
	public ValidationPack getValidationPack() {
		return vp;
	}
}
