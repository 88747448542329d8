/*
 * Bean Validation check that a non-blank yyyyMMdd String names today or a later day, compared with
 * the system date from DateUtil. The annotation's theDay flag, read once in initialize, decides
 * whether today itself passes.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.util.DateUtil;
import jp.co.belrario.si.fw.validation.constraints.SysDateAfter;

import org.apache.commons.lang.StringUtils;

/**
 * SysDateAfterアノテーションValidator.
 */
public class SysDateAfterValidator implements ConstraintValidator<SysDateAfter, String> {

    /** 指定された日付(その日) */
    private boolean theDay;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(SysDateAfter sysDateAfter) {

        // Kept per validator instance: true accepts the current day, false requires a strictly
        // later day.
        this.theDay = sysDateAfter.theDay();
    }

    /**
     * {@inheritDoc}
     * @param sysDateAfter null は正常と判定する。
     */
    @Override
    public boolean isValid(String sysDateAfter, ConstraintValidatorContext constraintContext) {

        // 必須チェックは検証しない
        if (sysDateAfter == null) {
            return true;
        }

        String value = sysDateAfter.toString();
        if(StringUtils.isBlank(value)){
            return true;
        }
        // Only digits go on to parsing; signs, slashes or spaces fail here.
        if (!StringUtils.isNumeric(value)) {
            // 数値でない
            return false;
        }

        // 日付チェック
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible fields such as month 13 instead of rolling them
        // over into the next year.
        df.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        df.parse(value, pos);
        // The length check keeps only exactly eight digits, which also keeps the later
        // Integer.parseInt within int range.
        if (value.length() != 8 || pos.getErrorIndex() != -1) {
            return false;
        }

        // Eight-digit yyyyMMdd numbers order the same way as the calendar, so a plain int
        // comparison works; equal values mean the target is today.
        int sysDateInt =
                Integer.parseInt(DateUtil.getSysDateString("yyyyMMdd"));
        int targetDateInt = Integer.parseInt(sysDateAfter);

        if (theDay) {
            //その日OK
            if (sysDateInt <= targetDateInt) {
                return true;
            }

            return false;

        } else {
            //その日NG

            if (sysDateInt < targetDateInt) {
                return true;
            }

            return false;
        }
    }
}
