package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.TargetValueValidator;

/**
 * 指定値チェック.<br/>
 * 値がpatternにカンマ区切りで指定された値のいずれかであることを検証する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = TargetValueValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface TargetValue {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.TargetValue.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};

    /** 許可する値(カンマ区切り) */
    String pattern();
}
