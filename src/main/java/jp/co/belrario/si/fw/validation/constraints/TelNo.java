package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.TelNoValidator;

/**
 * 電話番号チェック.<br/>
 * 半角数字とハイフンを許可する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = TelNoValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface TelNo {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.TelNo.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};
}
