/*
 * Lets service subclasses read the current user context through an injected ThreadUserContext.
 */
package jp.co.belrario.si.fw.service;

import jp.co.belrario.si.fw.context.ThreadUserContext;
import jp.co.belrario.si.fw.context.UserContextSupport;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * サービス層の基底クラス
 * 
 */
public abstract class BaseService {

	/**
	 * スレッドユーザコンテキスト
	 */
	@Autowired
	private ThreadUserContext threadUserContext;

	/**
	 * ユーザコンテキストを取得する。
	 * @return ユーザコンテキスト
	 */
	public UserContextSupport getUserContext() {
		// Relies on the container having injected threadUserContext before the first call.
		return threadUserContext.getUserContext();
	}
}
