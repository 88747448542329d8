/*
 * Bean Validation check that a String starts with an ASCII digit and continues with only ASCII
 * letters or digits. Null and blank values pass without checking, and no state is kept.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.Kokyaku;

import org.apache.commons.lang.StringUtils;

/**
 * KokyakuアノテーションValidator.
 */
public class KokyakuValidator implements ConstraintValidator<Kokyaku, String> {

    /** お客様番号のPattern */
    private static final String KOKYAKU_PATTERN = "^[0-9][a-zA-Z0-9]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Kokyaku kokyaku) {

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

        // matches() tests the whole value, so "1AB2" passes, "A12" fails on its first character,
        // and a lone "7" passes because the rest may be empty.
        Pattern pattern = Pattern.compile(KOKYAKU_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
