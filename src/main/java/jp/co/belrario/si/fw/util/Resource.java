package jp.co.belrario.si.fw.util;

import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jp.co.belrario.si.fw.exception.ApplicationException;

/**
 * <p>
 * アプリケーションリソースの基本実装クラス。
 * </p>
 *
 */
public abstract class Resource {
    /**
     * リソースバンドルの内容をマップに格納する。<br>
     * workunitNameが空の場合はprefixを基にバンドル名を決定する。
     *
     * @param workunitName ワークユニット名
     * @param targetMap 格納先マップ
     * @param prefix 接頭辞
     * @param suffix 接尾辞
     * @return 格納先マップ
     */
    protected Map putProperties(String workunitName, Map targetMap, String prefix, String suffix) {

        try {
            ResourceBundle prop = null;
            if (workunitName == null || workunitName.trim().length() == 0) {
                prop = ResourceBundle.getBundle(prefix + suffix);
            } else {
                prop = ResourceBundle.getBundle(workunitName + suffix);
            }
            Enumeration enumeration = prop.getKeys();

            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                targetMap.put(key, prop.getString(key));
            }
            return targetMap;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return targetMap;
    }

    public String getString(String pKey, String defaultValue) {

        String value = (String) getProperties().get(getPrefix() + pKey);
        if (value != null) {
            return value;
        } else {
            value = (String) getProperties().get(pKey);
            if (value != null) {
                return value;
            }
        }

        return defaultValue;
    }

    protected abstract Map getProperties();

    protected abstract String getPrefix();

    public String getStringAll(String pKey) throws ApplicationException {
        String value = getString(pKey, null);
        if (value != null) {
            return value;
        }

        try {
            Context ic = new InitialContext();
            value = (String) ic.lookup("java:comp/env/" + pKey);
        } catch (NamingException ne2) {
            throw new ApplicationException("メッセージの取得に失敗しました。コード：[" + pKey + "]");
        } catch (Exception ne3) {
            throw new ApplicationException("メッセージの取得に失敗しました。コード：[" + pKey + "]");
        }

        if (value != null) {
            return value;
        }

        return "メッセージの取得に失敗しました。コード：[" + pKey + "]";
    }

    /**
     * コードに対応するメッセージの実際のビューを返す。
     *
     * @param pKey
     *            コード
     * @return ビューを返す
     */
    public String getString(String pKey) {
        return getString(pKey, "メッセージの取得に失敗しました。コード：[" + pKey + "]");
    }
}
