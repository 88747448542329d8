/*
 * Bean Validation check that a String contains no half-width character except the ASCII space.
 * isValid skips null or blank values, removes every space, then requires what remains to avoid
 * both excluded ranges.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.ZenkakuHanSpace;

import org.apache.commons.lang.StringUtils;

/**
 * ZenkakuHanSpaceアノテーションの検証クラス
 * 半角スペースを許可する
 */
public class ZenkakuHanSpaceValidator  implements ConstraintValidator<ZenkakuHanSpace, String> {

    /** 半角スペース以外の半角文字を区切り文字としたZenKaku文字のPattern */
    private static final String ZENKAKU_PATTERN = "[^ -~｡-ﾟ]*";

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(ZenkakuHanSpace zenkaku) {

    }
    
    /**
     * {@inheritDoc}
     * @param object null は正常と判定する。
     */
    @Override
    public boolean isValid(String object, ConstraintValidatorContext constraintContext) {

        // 必須チェックは検証しない
        if (object == null) {
            return true;
        }
        if (StringUtils.isBlank(object.toString())) {
            return true;
        }
        
        // 半角スペースを除去
        String targetStr = object.toString().replaceAll(" ", "");

        // The negated class excludes ASCII U+0020 to U+007E and half-width U+FF61 to U+FF9F, so
        // "あい う" passes, while "あa" and "ｱｲ" fail.
        Pattern pattern = Pattern.compile(ZENKAKU_PATTERN);
        Matcher matcher = pattern.matcher(targetStr);
        return matcher.matches();
    }
}
