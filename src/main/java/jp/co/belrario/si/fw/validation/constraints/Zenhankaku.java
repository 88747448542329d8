package jp.co.belrario.si.fw.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.belrario.si.fw.validation.constraintvalidators.ZenhankakuValidator;

/**
 * 全半角文字チェック.<br/>
 * タブ、改行を含まないことを検証する.<br/>
 * null、空文字は検証しない.<br/>
 */
@Documented
@Constraint(validatedBy = ZenhankakuValidator.class)
@Target({ METHOD, FIELD })
@Retention(RUNTIME)
public @interface Zenhankaku {

    /** エラーメッセージ */
    String message() default "{jp.co.belrario.si.fw.validation.constraints.Zenhankaku.message}";

    /** グループ */
    Class<?>[] groups() default {};

    /** ペイロード */
    Class<? extends Payload>[] payload() default {};
}
