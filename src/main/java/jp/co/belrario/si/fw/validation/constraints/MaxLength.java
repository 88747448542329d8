package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.MaxLengthValidator;

/**
 * 最大長チェック.<br/>
 * MS932のバイト数が指定の最大長以下であることを検証する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = MaxLengthValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface MaxLength {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.MaxLength.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};

    /** 最大長(バイト数) */
    int max();
}
