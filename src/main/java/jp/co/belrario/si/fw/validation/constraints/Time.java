package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.TimeValidator;

/**
 * 時刻チェック.<br/>
 * 数字の文字列がpatternの時刻形式であることを検証する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = TimeValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface Time {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.Time.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};

    /** 時刻のパターン(SimpleDateFormat形式) */
    String pattern() default "HHmm";
}
