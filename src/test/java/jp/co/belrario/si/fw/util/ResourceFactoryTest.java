/*
 * Checks that ResourceFactory yields a TestResource and that GREETING resolves to its
 * LOCAL.-prefixed value. It also checks that getString falls back to a given default or to a
 * message naming the missing code, and that getStringAll throws for unknown keys.
 */
package jp.co.belrario.si.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.belrario.si.fw.exception.ApplicationException;

import org.junit.Test;

/**
 * アプリケーションのResourceの生成と取得のテスト.
 */
public class ResourceFactoryTest {

    @Test
    public void createsTheApplicationResource() {
        Resource resource = ResourceFactory.getResource();
        assertTrue(resource instanceof TestResource);
        assertEquals("prefixed", resource.getString("GREETING"));
        // PLAIN_ONLY has no prefixed entry, so the unprefixed value is returned.
        assertEquals("plain only", resource.getString("PLAIN_ONLY"));
        assertEquals("default", resource.getString("NO_SUCH_KEY", "default"));
        assertEquals("メッセージの取得に失敗しました。コード：[NO_SUCH_KEY]", resource.getString("NO_SUCH_KEY"));
        assertEquals("prefixed", resource.getStringAll("GREETING"));
    }

    @Test(expected = ApplicationException.class)
    public void getStringAllFailsForAnUnknownKey() {
        ResourceFactory.getResource().getStringAll("NO_SUCH_KEY");
    }
}
