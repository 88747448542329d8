/*
 * Checks each custom Bean Validation constraint against a table of accepted and rejected strings.
 * A nested form declares one constrained property per constraint, and the test asks a default
 * Validator to validate raw values against those properties by name, without creating a form
 * instance. Two helpers build the date rows from the current system date, so their values change
 * each day while their relation to today stays fixed. Each row is also checked with null and with
 * a single space.
 */
package jp.co.belrario.si.fw.validation;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.validation.Validation;
import javax.validation.Validator;

import jp.co.belrario.si.fw.validation.constraints.Alphanum;
import jp.co.belrario.si.fw.validation.constraints.FixedLength;
import jp.co.belrario.si.fw.validation.constraints.HanKana;
import jp.co.belrario.si.fw.validation.constraints.Hankaku;
import jp.co.belrario.si.fw.validation.constraints.KanaName;
import jp.co.belrario.si.fw.validation.constraints.Kokyaku;
import jp.co.belrario.si.fw.validation.constraints.MailAddress;
import jp.co.belrario.si.fw.validation.constraints.MaxLength;
import jp.co.belrario.si.fw.validation.constraints.Num;
import jp.co.belrario.si.fw.validation.constraints.SysDateAfter;
import jp.co.belrario.si.fw.validation.constraints.SysDatePrevious;
import jp.co.belrario.si.fw.validation.constraints.TargetValue;
import jp.co.belrario.si.fw.validation.constraints.TelNo;
import jp.co.belrario.si.fw.validation.constraints.Time;
import jp.co.belrario.si.fw.validation.constraints.ZenKana;
import jp.co.belrario.si.fw.validation.constraints.ZenNum;
import jp.co.belrario.si.fw.validation.constraints.ZenNumMinus;
import jp.co.belrario.si.fw.validation.constraints.Zenhankaku;
import jp.co.belrario.si.fw.validation.constraints.Zenkaku;
import jp.co.belrario.si.fw.validation.constraints.ZenkakuHanSpace;

import org.junit.Test;

/**
 * 入力チェック用アノテーションのテスト(Hibernate Validator).
 */
public class ConstraintsTest {

    /**
     * Holds no data the test reads; its fields and getter only carry the constraint declarations
     * that validateValue looks up by property name, so the first column of every table row must
     * match a property declared here.
     */
    public static class Form {
        @Alphanum String alphanum;
        @FixedLength(length = 4) String fixedLength;
        @HanKana String hanKana;
        @Hankaku String hankaku;
        @KanaName String kanaName;
        @Kokyaku String kokyaku;
        @MailAddress String mailAddress;
        @MaxLength(max = 4) String maxLength;
        @SysDateAfter String sysDateAfter;
        /**
         * With theDay = false, the table expects today's date to fail, while the default variant
         * above accepts today.
         */
        @SysDateAfter(theDay = false) String sysDateAfterNotToday;
        @SysDatePrevious String sysDatePrevious;
        @SysDatePrevious(theDay = false) String sysDatePreviousNotToday;
        @TargetValue(pattern = "1,2,9") String targetValue;
        @TelNo String telNo;
        @Time String time;
        @Time(pattern = "HHmmss") String timeWithSeconds;
        @ZenKana String zenKana;
        @ZenNum String zenNum;
        @ZenNumMinus String zenNumMinus;
        @Zenhankaku String zenhankaku;
        @Zenkaku String zenkaku;
        @ZenkakuHanSpace String zenkakuHanSpace;

        /**
         * Declared on a getter so the property is named "num"; validateValue checks the supplied
         * value against this constraint and never calls the getter, so its null return has no
         * effect.
         */
        @Num
        public String getNum() {
            return null;
        }
    }

    /**
     * Shifts today by plusDays and formats it; for example, plusDays -1 with yyyyMMdd gives
     * yesterday as eight digits.
     */
    private static String day(int plusDays, String pattern) {
        return LocalDate.now().plusDays(plusDays).format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Produces a six-digit year-month, which the rows use to check that the date constraints also
     * accept the yyyyMM form.
     */
    private static String month(int plusMonths) {
        return LocalDate.now().plusMonths(plusMonths).format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    /**
     * Each row holds a property, a value expected to pass and a value expected to fail; for
     * fixedLength with length 4, "あい" must pass while "abc" fails, so the length there is not a
     * plain character count.
     */
    @Test
    public void validAndInvalidValues() {
        // プロパティ, 正しい値, 誤った値
        String[][] table = {
            {"alphanum", "abC12", "ab-1"},
            {"fixedLength", "あい", "あいう"},
            {"fixedLength", "ab12", "abc"},
            {"hanKana", "ｱｲｳﾞ", "アイウ"},
            {"hankaku", "ab ｱ1", "ａ"},
            {"kanaName", "ヤマダ　タロウ", "山田"},
            {"kokyaku", "1abC", "a123"},
            {"mailAddress", "taro@example.co.jp", "taro.example.com"},
            {"maxLength", "あい", "あいu"},
            {"num", "0123", "12a"},
            {"sysDateAfter", day(0, "yyyyMMdd"), day(-1, "yyyyMMdd")},
            {"sysDateAfter", day(1, "yyyyMMdd"), "20240230"},
            {"sysDateAfter", day(1, "yyyyMMdd"), "209901019"},
            {"sysDateAfterNotToday", day(1, "yyyyMMdd"), day(0, "yyyyMMdd")},
            {"sysDatePrevious", day(0, "yyyyMMdd"), day(1, "yyyyMMdd")},
            {"sysDatePrevious", month(0), month(1)},
            {"sysDatePreviousNotToday", day(-1, "yyyyMMdd"), day(0, "yyyyMMdd")},
            {"sysDatePreviousNotToday", month(-1), month(0)},
            {"sysDatePrevious", "20240229", "2024/02/01"},
            {"sysDatePrevious", "20240101", "2024011"},
            {"targetValue", "9", "3"},
            {"telNo", "03-1234-5678", "03(1234)5678"},
            {"time", "2359", "2360"},
            {"timeWithSeconds", "235959", "235960"},
            {"zenKana", "コーヒー", "あいう"},
            {"zenNum", "１２３", "123"},
            {"zenNumMinus", "－１２", "-12"},
            {"zenhankaku", "あa ", "a\tb"},
            {"zenkaku", "あいう", "あa"},
            {"zenkakuHanSpace", "山田 太郎", "山田 taro"},
        };
        // Building the default factory requires a Bean Validation provider on the classpath.
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        for (String[] row : table) {
            assertEquals(row[0] + "=" + row[1], 0, validator.validateValue(Form.class, row[0], row[1]).size());
            // Exactly one violation is expected, so each rejected value must break only its
            // property's single constraint.
            assertEquals(row[0] + "=" + row[2], 1, validator.validateValue(Form.class, row[0], row[2]).size());
            // Null and a lone space must produce no violations for every property in the table.
            assertEquals(row[0], 0, validator.validateValue(Form.class, row[0], null).size());
            assertEquals(row[0], 0, validator.validateValue(Form.class, row[0], " ").size());
        }
    }
}
