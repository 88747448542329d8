/*
 * Bean Validation check that a non-blank String contains only full-width katakana from ァ to ヶ and
 * the long vowel mark ー.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.ZenKana;

import org.apache.commons.lang.StringUtils;

/**
 * ZenKanaアノテーションValidator.
 */
public class ZenKanaValidator implements ConstraintValidator<ZenKana, String> {

    /** 全角カナのPattern */
    private static final String ZENKAKU_KANA_PATTERN = "[ァ-ヶー]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(ZenKana zenKana) {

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
        // Blank text, including empty and whitespace-only values, is accepted before the pattern
        // runs.
        if (StringUtils.isBlank(object.toString())) {
            return true;
        }

        // The whole value must match: "カタカナー" passes, while hiragana, half-width ｶﾅ, the middle
        // dot ・ and spaces between words fail.
        Pattern pattern = Pattern.compile(ZENKAKU_KANA_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
