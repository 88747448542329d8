/*
 * Bean Validation check that a String's byte count equals the length from its FixedLength
 * annotation. initialize must run first to set length. isValid then accepts null or blank values
 * and compares the byte count of the rest in MS932.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.io.UnsupportedEncodingException;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.FixedLength;

import org.apache.commons.lang.StringUtils;

/**
 * FixedLengthアノテーションValidator.
 */
public class FixedLengthValidator implements ConstraintValidator<FixedLength, String> {

    /** デフォルトの文字コード */
    private static final String DEFAULT_CHAR_ENCODING = "MS932";

    /** 指定された文字列長 */
    private int length;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(FixedLength fixedLength) {

        // Stored once per validator instance and read by every later isValid call.
        this.length = fixedLength.length();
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
            // Bytes are counted, not characters: with length 4, both "ab12" and the full-width
            // "アイ" (2 bytes each) pass.
            if (value.getBytes(DEFAULT_CHAR_ENCODING).length == length) {
                return true;
            }

            return false;
        } catch (UnsupportedEncodingException e) {
            // Counts in the platform default charset, whose byte counts can differ from MS932.
            if (value.getBytes().length == length) {
                return true;
            }

            return false;
        }
    }
}
