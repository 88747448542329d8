/*
 * Bean Validation check that a String holds only ASCII letters and digits. initialize keeps no
 * state. isValid accepts null, empty and whitespace-only values without checking them, and
 * otherwise matches the whole value against the pattern.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.Alphanum;

import org.apache.commons.lang.StringUtils;

/**
 * ALphanumアノテーションValidator.
 */
public class AlphanumValidator implements ConstraintValidator<Alphanum, String> {

    /** 半角英数のPattern */
    private static final String ALPHABET_NUMBER_PATTERN = "[a-zA-Z0-9]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Alphanum alphanum) {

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

        // matches() needs the whole value to fit the pattern, so "ab12" passes and "ab-12" fails
        // on the hyphen.
        Pattern pattern = Pattern.compile(ALPHABET_NUMBER_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
