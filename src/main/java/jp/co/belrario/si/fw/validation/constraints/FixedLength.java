package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.FixedLengthValidator;

/**
 * 固定長チェック.<br/>
 * MS932のバイト数が指定の長さと一致することを検証する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = FixedLengthValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface FixedLength {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.FixedLength.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};

    /** 文字列長(バイト数) */
    int length();
}
