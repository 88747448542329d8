package jp.co.belrario.si.fw.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class ListUtil {
	private ListUtil() {
	};

	
	public static final Object findListBy(List<?> l, String property,
			Object value) {
		if (l == null) {
			return null;
		}

		// 見つかった値保持用
		Object foundValue = null;

		Iterator<?> iter = l.iterator();
		while (iter.hasNext()) {
			Object bean = iter.next();

			try {
				Object value2 = PropertyUtils.getSimpleProperty(bean, property);
				if (!value.equals(value2)) {
					continue;
				} else {
					foundValue = bean;
				}
			} catch (Exception e) {
				continue;
			}

			break;
		}
		return foundValue;
	}

	public static final Map<String, Object> findListMapBy(
			List<Map<String, Object>> l, String key, Object targetValue) {
		if (l == null) {
			return null;
		}

		// 見つかった値保持用
		Map<String, Object> foundValue = null;

		Iterator<Map<String, Object>> iter = l.iterator();
		while (iter.hasNext()) {
			Map<String, Object> bean = iter.next();

			try {
				String value = (String) bean.get(key);
				if (StringUtils.isNotEmpty(value) && targetValue.equals(value)) {
					foundValue = bean;
				} else {
					continue;
				}
			} catch (Exception e) {
				continue;
			}

			break;
		}
		return foundValue;
	}
}
