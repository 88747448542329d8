package jp.co.belrario.si.fw.util.otp;

import java.util.HashMap;
import java.util.Map;

/**
 * OTP Provider Base
 */
public abstract class OTPProviderBase implements OTPProvider {

	protected Map<String, String> properties = new HashMap<String, String>();

	/**
	 * set properties
	 * @param props properties
	 */
	public void setProperties(Map<String, String> props) {
		this.properties = props;
	}

	/**
	 * get properties
	 * @return properties
	 */
	public Map<String, String> getProperties() {
		return properties;
	}
}
