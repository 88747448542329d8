package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.KanaNameValidator;

/**
 * カナ氏名チェック.<br/>
 * 全角カナ、全角英数字、全角スペース、中点を許可する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = KanaNameValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface KanaName {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.KanaName.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};
}
