/*
 * Bean Validation check for a reading written in full-width characters. isValid skips null and
 * blank values, requires the rest of the String to match a single character class, and keeps no
 * state.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.KanaName;

import org.apache.commons.lang.StringUtils;

/**
 * KanaNameアノテーションValidator.
 */
public class KanaNameValidator implements ConstraintValidator<KanaName, String> {

    /** フリガナのPattern */
    private static final String KANA_NAME_PATTERN = "[ァ-ヶー０-９　・Ａ-ｚ]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(KanaName kanaName) {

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

        // Allows full-width katakana ァ to ヶ, ー, digits ０ to ９, the ideographic space, ・, and Ａ to
        // ｚ. That last range also takes in ［ and ＿, while half-width input such as "ｱ" or "a"
        // fails.
        Pattern pattern = Pattern.compile(KANA_NAME_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
