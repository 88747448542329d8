/*
 * Validation exception that ServiceValidationInterceptor sends to the "message" result instead of
 * back to the input screen.
 */
package jp.co.belrario.si.fw.exception;

import jp.co.belrario.si.fw.message.ValidationPack;

/**
 * 設定ファイル等によるエラー発生時の例外.
 *
 */

public class ValidationErrorException extends ValidationException {

	/**
	 * コンストラクタ.
	 * @param vp ValidationPack
	 */
	public ValidationErrorException(ValidationPack vp) {
		super(vp);
	}
}
