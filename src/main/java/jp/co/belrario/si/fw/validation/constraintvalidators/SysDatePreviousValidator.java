/*
 * Bean Validation check that a non-blank numeric String names the current or an earlier period
 * relative to the system date. Six digits are read as yyyyMM and compared by month; any other
 * length must be an eight-digit yyyyMMdd and is compared by day. The theDay flag set in initialize
 * decides whether the current month or day itself is accepted.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.util.DateUtil;
import jp.co.belrario.si.fw.validation.constraints.SysDatePrevious;

import org.apache.commons.lang.StringUtils;

/**
 * SysDatePreviousアノテーションValidator.
 */
public class SysDatePreviousValidator implements ConstraintValidator<SysDatePrevious, String> {

    /** 指定された日付(その日) */
    private boolean theDay;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(SysDatePrevious sysDatePrevious) {

        // True accepts the current period, false requires a strictly earlier one.
        this.theDay = sysDatePrevious.theDay();
    }

    /**
     * {@inheritDoc}
     * @param sysDatePrevious null は正常と判定する。
     */
    @Override
    public boolean isValid(String sysDatePrevious, ConstraintValidatorContext constraintContext) {

        // Null is accepted; requiredness is left to other constraints.
        if (sysDatePrevious == null) {
            return true;
        }

        String value = sysDatePrevious.toString();
        if(StringUtils.isBlank(value)){
            return true;
        }
        if (!StringUtils.isNumeric(value)) {
            // 数値でない
            return false;
        }

        // Length picks the granularity: six digits compare months, while seven, nine or more
        // digits fall to the day branch and fail its length check.
        if (value.length() == 6) {

            DateFormat df = new SimpleDateFormat("yyyyMM");
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);

            df.parse(value, pos);

            // Non-lenient parsing flags a month such as 13 by setting the error index.
            if (pos.getErrorIndex() != -1) {
                return false;
            }

            // yyyyMM integers order like the calendar; with theDay false, a target equal to the
            // current month fails while the month before it passes.
            int sysDateInt =
                    Integer.parseInt(DateUtil.getSysDateString("yyyyMM"));
            int targetDateInt = Integer.parseInt(sysDatePrevious);

            if (theDay) {
                //その日OK
                if (sysDateInt >= targetDateInt) {
                    return true;
                }

                return false;

            } else {
                //その日NG

                if (sysDateInt > targetDateInt) {
                    return true;
                } else {
                    return false;
                }
            }

        } else {

            // 日付チェック
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);

            df.parse(value, pos);
            if (value.length() != 8 || pos.getErrorIndex() != -1) {
                // 日付のフォーマットエラー
                return false;
            }

            // Same comparison at day granularity: sysDateInt >= targetDateInt keeps today and
            // earlier days when theDay is true, and only earlier days otherwise.
            int sysDateInt =
                    Integer.parseInt(DateUtil.getSysDateString("yyyyMMdd"));
            int targetDateInt = Integer.parseInt(sysDatePrevious);

            if (theDay) {
                //その日OK
                if (sysDateInt >= targetDateInt) {
                    return true;
                }

                return false;

            } else {
                //その日NG

                if (sysDateInt > targetDateInt) {
                    return true;
                }

                return false;
            }
        }
    }
}
