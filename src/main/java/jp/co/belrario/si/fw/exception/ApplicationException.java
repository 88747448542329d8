package jp.co.belrario.si.fw.exception;

/**
 * アプリケーション共通例外.
 * <p>
 * 業務処理例外やその他フレームワーク例外などからこのクラスを継承の上かならず呼び出されること。
 * </p>
 * <p>
 * この例外クラスは RuntimeException をベースとしている。
 * 業務のフローにより回復出来ない例外については、この例外の「継承先」または「初期化部分」へ
 * 例外対処を記述すること。
 * </p>
 *
 */
public class ApplicationException extends RuntimeException {

	/**
	 * 空の初期化ApplicationExceptionのコンストラクタ.
	 */
	public ApplicationException() {
		super();
	}

	/**
	 * ApplicationExceptionのコンストラクタ.
	 * @param cause エラー原因
	 */
	public ApplicationException(Throwable cause) {
		// When only a cause is given, Throwable uses the cause's toString() as the message. The
		// class is unchecked, so callers need not declare it.
		super(cause);
	}

	/**
	 * ApplicationExceptionのコンストラクタ.
	 * @param errMsg エラーメッセージ
	 */
	public ApplicationException(String errMsg) {
		super(errMsg);
	}


	/**
	 * ApplicationExceptionのコンストラクタ.
	 * @param msg メッセージ
	 * @param cause 例外原因
	 */
	public ApplicationException (String msg, Throwable cause) {
		super(msg, cause) ;
	}
}
