/*
 * Reads the external OTP provider setting from the JVM system property otp.providers, returning
 * null when it is unset.
 */
package jp.co.belrario.si.fw.util.otp;

/**
 * Configuration
 */
public class Configuration {

	private static final String EXTERNAL_PROVIDERS_FILE = "otp.providers";

	/**
	 * 外部OTP プロバイダプロパティを取得.
	 * @return 外部OTP プロバイダプロパティ
	 */
	public static String getExternalOTPProviders() {
		return System.getProperty(EXTERNAL_PROVIDERS_FILE);
	}
}
