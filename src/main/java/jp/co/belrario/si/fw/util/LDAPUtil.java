/*
 * Checks a user ID and password by binding to an LDAP server, unless a configuration flag turns
 * the check off.
 */
package jp.co.belrario.si.fw.util;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LDAPの操作のためのユーティリティクラスです。
 * 
 */
public class LDAPUtil {
	/** LDAP認証未実施フラグ */
	private static final String LDAP_FLG_MIJISSI = "0";

	/**
	 * ロガー
	 */
	private static final Logger log = LoggerFactory.getLogger(LDAPUtil.class);

	/**
	 * コンストラクタ
	 */
	private LDAPUtil() {
		// ユーティリティクラスのためprivateで隠蔽
	}

	/**
	 * LDAP認証
	 * 
	 * @param userId ユーザーID
	 * @param userPass パスワード
	 * @return 認証OKで true
	 */
	public static final boolean confirm(final String userId, final String userPass) {

		// プロパティから実行フラグを取得
		if (LDAP_FLG_MIJISSI.equals(ResourceFactory.getResource().getString("LDAP_FLG"))) {
			log.debug("LDAP認証は実施しません");
			// With the flag set to "0", every call succeeds whatever the credentials.
			return true;
		}
		// 空のパスワードは匿名バインドとして成功してしまうため認証失敗とする
		if (userPass == null || userPass.length() == 0) {
			return false;
		}
		// A null user ID is not escaped and yields the DN text cn=null.
		boolean canConfirm = false;
		// JNDIの接続環境設定用
		Hashtable<String, String> env = new Hashtable<String, String>();
		// JNDIのコンテキストファクトリ
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		// 認証タイプ
		env.put("java.naming.security.authentication", "simple");
		// 認証ユーザーのDN(ユーザーIDはDNの特殊文字をエスケープ)
		env.put("java.naming.security.principal",
				"cn=" + (userId == null ? null : Rdn.escapeValue(userId)) + ",ou=Users,dc=tgr-ld,dc=local");
		// 認証ユーザーのパスワード
		env.put("java.naming.security.credentials", userPass);
		// LDAPサーバーURL
		env.put("java.naming.provider.url", ResourceFactory.getResource().getString("LDAP_URL"));
		// 上記、環境設定でコンテキストを生成=LDAPにコネクトさせる
		DirContext context = null;
		try {
			// Creating the context performs a simple bind with the DN and password, so reaching
			// the next line means the server accepted them.
			context = new InitialDirContext(env);
			canConfirm = true;
		} catch (Exception e) {
			// Any failure, whether wrong credentials or an unreachable server, leaves the result
			// false.
			log.warn("LDAP認証失敗 " + e.getMessage());
		} finally {
			if (context != null) { // 接続していたら
				try {
					context.close(); // 切断
				} catch (NamingException e) { // 切断失敗でも、認証可否は‘false’にしない
					// The bind has already succeeded, so a failed close is only logged.
					log.warn("LDAP認証失敗 " + e.getMessage());
				}
			}
		}
		// True only after a successful bind; the flag and URL are read from ResourceFactory on
		// every call.
		return canConfirm;
	}
}
