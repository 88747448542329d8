/*
 * Bean Validation check that rejects any String containing a tab, carriage return or line feed and
 * accepts everything else. Null and blank values pass first, and no state is kept.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.Zenhankaku;

import org.apache.commons.lang.StringUtils;

/**
 * Zenhankakuアノテーションの検証クラス.
 */
public class ZenhankakuValidator implements ConstraintValidator<Zenhankaku, String> {

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(Zenhankaku zenhankaku) {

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

        String value = object.toString();
        if (StringUtils.isBlank(value)) {
            return true;
        }

        // Blank values have already returned, so a value made only of "\r\n" passes. A control
        // character fails only alongside other text, as in "a\nb".
        if (value.indexOf("\t") >= 0 || value.indexOf("\r") >= 0 || value.indexOf("\n") >= 0) {
            return false;
        }

        return true;
    }
}
