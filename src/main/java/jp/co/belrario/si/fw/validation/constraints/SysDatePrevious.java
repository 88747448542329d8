package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.SysDatePreviousValidator;

/**
 * システム日付以前チェック.<br/>
 * yyyyMM形式またはyyyyMMdd形式の日付がシステム日付より前であることを検証する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = SysDatePreviousValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface SysDatePrevious {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.SysDatePrevious.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};

    /** システム日付当日(当月)を許可する場合は true */
    boolean theDay() default true;
}
