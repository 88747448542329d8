/*
 * Bean Validation check that a String holds only the ASCII digits 0 to 9. Null and blank values
 * pass without checking, and everything else must match the whole pattern.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.Num;

import org.apache.commons.lang.StringUtils;

/**
 * Numアノテーションの検証クラス.
 */
public class NumValidator implements ConstraintValidator<Num, String> {

    /** 数字のPattern */
    private static final String NUMBER_PATTERN = "[0-9]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Num num) {

    }

    /**
     * {@inheritDoc}
     * @param object null は正常と判定する。
     */
    @Override
    public boolean isValid(String object, ConstraintValidatorContext constraintContext) {

        // 必須チェックは検証しない
        if (object == null) {
            return true;
        }
        // isBlank treats whitespace-only input such as "  " as blank, so it passes without
        // reaching the digit check.
        if (StringUtils.isBlank(object.toString())) {
            return true;
        }

        // Signs, decimal points and full-width digits are rejected: "0123" passes, while "-1" and
        // "１" fail.
        Pattern pattern = Pattern.compile(NUMBER_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
