/*
 * Keeps one user context per thread in a static ThreadLocal. Every instance shares that storage,
 * but each thread reads only the value it set itself.
 */
package jp.co.belrario.si.fw.context;

/**
 * スレッドごとにユーザー情報を持つコンテキスト.<br/>
 * スレッドごとにユーザー情報を保持するコンテキスト.<br/>
 * 
 * 
 */
public class ThreadUserContext {
	
	/**
	 * スレッドごとのユーザー情報.<br/>
	 */
	private static ThreadLocal<UserContextSupport> userContextForThread = new ThreadLocal<UserContextSupport>() {
		// Each thread starts with null, so getUserContext returns null until setUserContext runs
		// on that thread.
		@Override
		protected synchronized UserContextSupport initialValue() {
			return null;
		}
	};
	
	/**
	 * スレッドごとにユーザー情報を取得する.<br/>
	 * @return スレッド固有のユーザー情報
	 */
	public UserContextSupport getUserContext() {
		return userContextForThread.get();
	}

	/**
	 * スレッドごとにユーザー情報をセットする.<br/>
	 * ログイン時にセットする.<br/>
	 * @param userContext ユーザー情報
	 */
	public void setUserContext(UserContextSupport userContext) {
		// Affects only the calling thread. Other threads keep their own values.
		userContextForThread.set(userContext);
	}
}
