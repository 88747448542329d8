/*
 * Bean Validation check that a non-blank String has the shape of a mail address, tested with a
 * regular expression that must match the whole value.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.MailAddress;

import org.apache.commons.lang.StringUtils;

/**
 * MailAddressアノテーションValidator.
 */
public class MailAddressValidator implements ConstraintValidator<MailAddress, String> {

    /** メールアドレスのPattern */
    private static final String MAIL_ADDRESS_PATTERN =
          "(?:[^\\@]+?@[A-Za-z0-9_\\.\\-]+"
                  + "\\.+[A-Za-z\\.\\-\\_]+)*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(MailAddress mailAddress) {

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

        // The pattern is compiled on every call, and matches() requires the entire string to fit,
        // not just a substring.
        Pattern pattern = Pattern.compile(MAIL_ADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(object);

        return matcher.matches();
    }
}
