/*
 * Checks that a user context stored through ThreadUserContext on one thread is what a BaseService
 * subclass returns on that same thread, while a second thread sees no context at all.
 */
package jp.co.belrario.si.fw.context;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import jp.co.belrario.si.fw.service.BaseService;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * スレッドごとのユーザー情報とサービスのテスト.
 */
public class ThreadUserContextTest {

    public static class MenuService extends BaseService {
    }

    @Test
    public void serviceSeesTheUserOfItsThread() throws Exception {
        AnnotationConfigApplicationContext context =
                new AnnotationConfigApplicationContext(ThreadUserContext.class, MenuService.class);
        MenuService service = context.getBean(MenuService.class);
        UserContextSupport uc = () -> "taro";
        context.getBean(ThreadUserContext.class).setUserContext(uc);
        assertSame(uc, service.getUserContext());

        // Pre-filled with the main thread's context, so a null after join can only come from the
        // worker thread overwriting it with what it saw.
        AtomicReference<UserContextSupport> other = new AtomicReference<UserContextSupport>(uc);
        Thread thread = new Thread(() -> other.set(service.getUserContext()));
        thread.start();
        thread.join();
        assertNull(other.get());
        context.close();
    }
}
