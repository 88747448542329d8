package jp.co.belrario.si.fw.context;

import java.io.Serializable;

/**
 * ユーザー情報の抽象.<br>
 * アプリケーションは各アプリ固有のユーザー情報の実装を拡張して作成する.<br>
 */
public interface UserContextSupport extends Serializable {

        /**
         * ユーザーコンテキストを保持するキー.<br>
         * セッションへ保持する際のキーとして利用する.<br>
         */
        String KEY = "userContext";
        
        /**
         * ログインIDを取得する.<br>
         * @return ログインID
         */
        public String getLoginId();
}
