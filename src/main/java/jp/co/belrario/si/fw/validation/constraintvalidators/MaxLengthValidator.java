/*
 * Bean Validation check that a String's byte length does not exceed the max from its MaxLength
 * annotation. initialize stores that limit. isValid skips null or blank values, then counts bytes
 * in MS932, falling back to the platform default charset if MS932 is unsupported.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.io.UnsupportedEncodingException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.MaxLength;

import org.apache.commons.lang.StringUtils;

/**
 * MaxLengthアノテーションValidator.
 */
public class MaxLengthValidator implements ConstraintValidator<MaxLength, String> {

    /** 指定された文字列の最大長 */
    private int max;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(MaxLength maxLength) {

        // Kept per instance, so initialize must run before isValid.
        this.max = maxLength.max();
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

        try {
            // The limit is inclusive and counted in bytes: with max 4, "abcd" and "あい" (2 bytes
            // each) pass, while "あいう" at 6 bytes fails.
            if (value.getBytes("MS932").length <= max) {
                return true;
            }

            return false;
        } catch (UnsupportedEncodingException e) {
            if (value.getBytes().length <= max) {
                return true;
            }

            return false;
        }
    }
}
