/*
 * Bean Validation check that a String holds only full-width digits and the full-width
 * hyphen-minus. Null and blank values pass without checking, the rest must match the whole
 * pattern, and no state is kept.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.ZenNumMinus;

import org.apache.commons.lang.StringUtils;

/**
 * ZenNum(-)アノテーションのValidator.
 */
public class ZenNumMinusValidator implements ConstraintValidator<ZenNumMinus, String> {

    /** 全角数値(-)のPattern */
    private static final String ZEN_NUM_MINUS_PATTERN = "[０-９－]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(ZenNumMinus zenNumMinus) {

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
        if (StringUtils.isBlank(object.toString())) {
            return true;
        }

        // Only U+FF10 to U+FF19 and U+FF0D are allowed, so "０３－１２" passes, while half-width
        // "03-12" and the long mark "ー" fail.
        Pattern pattern = Pattern.compile(ZEN_NUM_MINUS_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
