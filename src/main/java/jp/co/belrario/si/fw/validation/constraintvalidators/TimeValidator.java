/*
 * Bean Validation check that a non-blank, digit-only String parses under the date pattern given by
 * the Time annotation, for example a pattern like HHmm.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.Time;

import org.apache.commons.lang.StringUtils;

/**
 * TimeアノテーションValidator.
 */
public class TimeValidator implements ConstraintValidator<Time, String> {

    /** 指定された文字列 */
    private String pattern;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Time time) {

        // Kept per validator instance and used both as the parse format and as the maximum
        // accepted length.
        this.pattern = time.pattern();
    }

    /**
     * {@inheritDoc}
     * @param time null は正常と判定する。
     */
    @Override
    public boolean isValid(String time, ConstraintValidatorContext constraintContext) {

        // 必須チェックは検証しない
        if(time == null) {
            return true;
        }

        String value = time.toString();
        if (StringUtils.isBlank(value)) {
            return true;
        }
        if (!StringUtils.isNumeric(value)) {
            // 数値でない
            return false;
        }

        // 時間チェック
        DateFormat df = new SimpleDateFormat(pattern);
        df.setLenient(false);
        ParsePosition pos = new ParsePosition(0);

        df.parse(value, pos);
        // Non-lenient parsing rejects out-of-range fields: with pattern HHmm, "1260" fails on
        // minute 60, and any value longer than four characters is rejected by the length test.
        if (pos.getErrorIndex() == -1 && value.length() <= pattern.length()) {
            return true;
        }

        return false;
    }
}
