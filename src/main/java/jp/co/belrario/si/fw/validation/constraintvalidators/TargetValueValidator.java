/*
 * Bean Validation check that a String equals one entry of the comma-separated list held in the
 * TargetValue annotation's pattern. initialize stores that list. isValid skips null or blank
 * values, then compares the value with each entry in turn.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.TargetValue;

import org.apache.commons.lang.StringUtils;

/**
 * TargetValueアノテーション.
 * 指定された文字列にnullもしくは空である場合は処理しない
 * 引っかかった場合はパラメータのpatternを参考に検証される
 */
public class TargetValueValidator implements ConstraintValidator<TargetValue, String> {

    /** 指定された文字一覧 */
    private String pattern;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(TargetValue targetValue) {
        this.pattern= targetValue.pattern();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid(String targetValue, ConstraintValidatorContext constraintContext) {

        // 必須チェックは検証しない
        if (targetValue == null || StringUtils.isBlank(targetValue)) {
            return true;
        }
        
        // Entries are not trimmed and the comparison is case-sensitive: with pattern "1,2,3", "2"
        // passes and "4" fails, but with "1, 2" the second entry matches only " 2".
        String[] getPatternArray= pattern.split(",");
        for (String getPattern : getPatternArray) {
            if(targetValue.equals(getPattern)) {
                return true;
            }
        }
        return false;
    }
}
