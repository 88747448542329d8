package jp.co.belrario.si.fw.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;

/**
 * DEBUG用クラス
 */
public class RequestUtil {
    /**
     * リクエストの詳細情報を生成します。<br>
     * <strong>このメソッドは、デバッグ用です。繁忙期に使用しないでください。</strong><br><br>
     * URLやパラメータ情報を取得できます<br>
     * 
     * @return String リクエスト詳細情報
     */
    public static final String getRequestInfo() {
        // リクエストを取得
        HttpServletRequest req = ServletActionContext.getRequest();
        StringBuffer buff = new StringBuffer();

        buff.append("  ---------------------REQUEST INFO------------------------\n");
        buff.append("\tContextPath=").append(req.getContextPath())
                .append("\n");
        buff.append("\tServletPath=").append(req.getServletPath())
        .append("\n");
        buff.append("\tRequestURI=").append(req.getRequestURI())
        .append("\n");
        buff.append("\tRequestURL=").append(req.getRequestURL())
        .append("\n");

        buff.append("  ---------------------SESSION PARAMETER------------------------\n");
        for (Enumeration<?> enumeration = req.getSession(true).getAttributeNames(); enumeration
                .hasMoreElements();) {
            String key = (String) enumeration.nextElement();
            // getSession(true) creates a session if none exists, so calling this adds a session to
            // a sessionless request.
            Object param = req.getSession(true).getAttribute(key);
            buff.append("\t")
            .append(key).append("=").append(param).append("\n");
        }

        buff.append("  ---------------------POST PARAMETER---------------------------\n");
        // リクエストのパラメータを列挙
        for (Enumeration<?> enumeration = req.getParameterNames(); enumeration
                .hasMoreElements();) {

            String key = (String) enumeration.nextElement();
            // パラメータから値を引用
            String val = StringUtils.join(req.getParameterValues(key), ",");
            buff.append("\t").append(key).append("=").append(val).append(
                    "\n");
        }

        return buff.toString();
    }

    /**
     * オブジェクトのgetterの値を列挙した文字列を生成します。<br>
     * ArrayListを返すgetterがある場合は、detailListの各要素を再帰的に出力します。
     * 
     * @param cls 対象オブジェクト
     * @return クラス情報
     */
    public static final String getClassInfo(Object cls) {
        Method[] methods = null;
        Object value = null;
        String methodName = null;
        // A null argument throws NullPointerException here, outside the try.
        String items = "クラス名：" + cls.getClass().getName();
        try {
            // Only methods declared on the object's own class are scanned, so inherited getters
            // are skipped, and the order is unspecified.
            methods = cls.getClass().getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                methodName = methods[i].getName();
                if(methodName.startsWith("get") && Modifier.isPublic(methods[i].getModifiers())
                        && methods[i].getParameterTypes().length == 0) {
                    Method method = cls.getClass().getMethod(methodName);
                    value = method.invoke(cls);
                    // A null result prints as empty, which also avoids a NullPointerException on
                    // getClass below.
                    if(value == null) {
                        value = "";
                    }
                    // This is an exact class match, so subclasses of ArrayList and other List
                    // types print via toString.
                    if(value.getClass() == ArrayList.class) {
                        ArrayList<?> valueList = (ArrayList)PropertyUtils.getProperty(cls, "detailList");
                        for(int j = 0; j < valueList.size(); j++) {
                            items += "\n\n【detailList" + j + "】";
                            // Each element is listed recursively with the same rules.
                            items += getClassInfo(valueList.get(j));
                        }
                    } else {
                        items += "\n" + methodName + "=" + value;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // TODO 自動生成された catch ブロック
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // TODO 自動生成された catch ブロック
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // TODO 自動生成された catch ブロック
            e.printStackTrace();
        } catch (SecurityException e) {
            // TODO 自動生成された catch ブロック
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            // TODO 自動生成された catch ブロック
            e.printStackTrace();
        }
        // If a getter throws, scanning stops there and the text built so far is returned.
        return items;
    }
}
