/*
 * Static display helper that formats numbers with comma grouping.
 */
package jp.co.belrario.si.fw.tags;

import java.text.DecimalFormat;

/**
 * 画面表示用の関数.<br/>
 *
 */
public class Functions {

    /**
     * 数値を3桁区切りでフォーマットする.<br/>
     * 小数部は数値の持つ桁数のまま出力する.<br/>
     * @param number 変換もと
     * @return フォーマット後文字列(nullの場合は空文字)
     */
    public static String decimalFormat(Number number) {
        if (number == null) {
            return "";
        }
        DecimalFormat format = new DecimalFormat("#,##0");
        // The high limit lets all fraction digits print: 1234.5 gives 1,234.5, and 1000 gives
        // 1,000 because the pattern requires no fraction.
        format.setMaximumFractionDigits(340);
        return format.format(number);
    }
}
