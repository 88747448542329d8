/*
 * Bean Validation check that a String consists only of half-width katakana. isValid accepts null,
 * empty and whitespace-only values without checking them, matches the rest against the whole
 * pattern, and keeps no state between calls.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.HanKana;

import org.apache.commons.lang.StringUtils;

/**
 * HanKanaアノテーションValidator.
 */
public class HanKanaValidator implements ConstraintValidator<HanKana, String> {

    /** 半角カタカナのPattern */
    private static final String HAN_KANA_PATTERN = "[ｦ-ﾟ]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(HanKana hanKana) {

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

        // The class spans U+FF66 to U+FF9F, so "ｱｲｳ" and the marks ﾞﾟ pass, while "｡" (U+FF61) and
        // full-width "ア" fail.
        Pattern pattern = Pattern.compile(HAN_KANA_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
