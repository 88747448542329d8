package jp.co.belrario.si.fw.util.otp;

import java.util.Map;

/**
 * OTP Provider Interface
 */
public interface OTPProvider {

	/**
	 * get provider name
	 * @return provider name
	 */
	public String getName();

	/**
	 * generate OTP
	 * @param inputChallenge inputChallenge
	 * @param inputKey inputKey
	 * @param returnDigits returnDigits
	 * @return OTP
	 */
	public String generate(String inputChallenge, String inputKey, int returnDigits);

	/**
	 * set properties
	 * @param props properties
	 */
	public void setProperties(Map<String, String> props);

	/**
	 * get properties
	 * @return properties
	 */
	public Map<String, String> getProperties();
}
