package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.SysDateAfterValidator;

/**
 * システム日付以降チェック.<br/>
 * yyyyMMdd形式の日付がシステム日付より後であることを検証する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = SysDateAfterValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface SysDateAfter {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.SysDateAfter.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};

    /** システム日付当日を許可する場合は true */
    boolean theDay() default true;
}
