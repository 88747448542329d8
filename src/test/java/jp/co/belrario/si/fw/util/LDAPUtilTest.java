/*
 * Starts an in-memory LDAP directory on localhost with one user entry and an interceptor that
 * counts simple binds, then checks LDAPUtil.confirm against it. The bind counter shows whether a
 * call reached the server at all. The second test switches LDAP_FLG on the shared TestResource to
 * show confirm succeeding without any bind.
 */
package jp.co.belrario.si.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LDAP認証のテスト(localhost のインメモリLDAPサーバー).
 */
public class LDAPUtilTest {

    /**
     * Counts simple bind requests; it is static and atomic because the interceptor runs on server
     * threads.
     */
    private static final AtomicInteger BINDS = new AtomicInteger();
    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=tgr-ld,dc=local");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("localhost"), 10389, null));
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
                BINDS.incrementAndGet();
            }
        });
        server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=tgr-ld,dc=local", "objectClass: domain", "dc: tgr-ld");
        server.add("dn: ou=Users,dc=tgr-ld,dc=local", "objectClass: organizationalUnit", "ou: Users");
        // The only user entry; its cn and password are what the tests pass to confirm.
        server.add("dn: cn=USER,ou=Users,dc=tgr-ld,dc=local", "objectClass: person", "cn: USER", "sn: User",
                "userPassword: secret");
        server.startListening();
    }

    @AfterClass
    public static void stopServer() {
        server.shutDown(true);
    }

    @Test
    public void confirmsAgainstTheServer() {
        assertTrue(LDAPUtil.confirm("USER", "secret"));
        assertFalse(LDAPUtil.confirm("USER", "wrong"));
        int binds = BINDS.get();
        // An empty password returns false with the bind count unchanged, so it is rejected before
        // any request reaches the server.
        assertFalse(LDAPUtil.confirm("USER", ""));
        assertEquals(binds, BINDS.get());
    }

    @Test
    public void skipsTheServerWhenLdapIsOff() {
        TestResource resource = (TestResource) ResourceFactory.getResource();
        // The resource returned here is the one confirm consults, so this change alters its
        // result; finally puts the flag back to 1 for other tests.
        resource.getProperties().put("LDAP_FLG", "0");
        try {
            int binds = BINDS.get();
            assertTrue(LDAPUtil.confirm("USER", "wrong"));
            assertEquals(binds, BINDS.get());
        } finally {
            resource.getProperties().put("LDAP_FLG", "1");
        }
    }
}
