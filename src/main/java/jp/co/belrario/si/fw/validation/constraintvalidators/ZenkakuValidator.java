/*
 * Validates that a non-blank string contains no printable-ASCII or halfwidth katakana characters;
 * null and blank strings pass.
 */
package jp.co.belrario.si.fw.validation.constraintvalidators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.belrario.si.fw.validation.constraints.Zenkaku;

import org.apache.commons.lang.StringUtils;

/**
 * 全角チェックValidator
 *
 */
public class ZenkakuValidator implements ConstraintValidator<Zenkaku, String> {

	/**
	 * The negated class excludes space through tilde and ｡ through ﾟ, and the star allows any
	 * length.
	 */
	private static final String ZENKAKU_PATTERN = "[^ -~｡-ﾟ]*";

	@Override
	public void initialize(Zenkaku constraintAnnotation) {
	}

	@Override
	public boolean isValid(String object, ConstraintValidatorContext constraintContext) {
		if (object == null) {
			return true;
		}

		if (StringUtils.isBlank(object.toString())) {
			return true;
		}

		Pattern pattern = Pattern.compile(ZENKAKU_PATTERN);
		Matcher matcher = pattern.matcher(object);

		// matches() requires the whole string to fit the pattern, so "ＡＢ" passes but "ＡB" fails.
		return matcher.matches();
	}

}
