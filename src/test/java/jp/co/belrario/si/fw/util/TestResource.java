/*
 * Supplies Resource lookups to the util tests from a properties map and a key prefix.
 */
package jp.co.belrario.si.fw.util;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリケーション側のResource(テスト用).<br/>
 * test_resource.properties を読み込み、接頭辞 "LOCAL." のキーを優先する.
 */
public class TestResource extends Resource {

    /**
     * Filled at construction, and getProperties returns this same map, so edits made by tests
     * change later lookups.
     */
    private final Map properties = putProperties(null, new HashMap(), "test", "_resource");

    @Override
    protected Map getProperties() {
        return properties;
    }

    @Override
    protected String getPrefix() {
        return "LOCAL.";
    }
}
