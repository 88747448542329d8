/*
 * Struts2 interceptor that turns service-layer exceptions into action results. For actions
 * implementing ServiceValidatable, validation and optimistic-lock failures become messages on the
 * action plus a "message" or "input" result. For every action, an ApplicationException gets the
 * request details logged and is rethrown.
 */
package jp.co.belrario.si.fw.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import jp.co.belrario.si.fw.action.BaseActionSupport;
import jp.co.belrario.si.fw.action.ServiceValidatable;
import jp.co.belrario.si.fw.exception.ApplicationException;
import jp.co.belrario.si.fw.exception.ValidationErrorException;
import jp.co.belrario.si.fw.exception.ValidationException;
import jp.co.belrario.si.fw.util.RequestUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.OptimisticLockingFailureException;

/**
 * サービスバリデーション用インターセプタ.
 *
 */
public class ServiceValidationInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 1L;

	private final Logger log = LoggerFactory.getLogger(this.getClass());


	@Override
    public String intercept(ActionInvocation invocation) throws Exception {

		if (invocation.getAction() instanceof ServiceValidatable) {

			// Assumes every ServiceValidatable action also extends BaseActionSupport; any other
			// action fails here with a ClassCastException.
			BaseActionSupport action = (BaseActionSupport)invocation.getAction();
			try {
				return invocation.invoke();
			} catch (ValidationErrorException e) {
				// This catch must stay before the ValidationException one, since it is a subclass;
				// Java rejects the reverse order as unreachable.
				action.populateMessages(e.getValidationPack());
				return "message";

			} catch (ValidationException e) {
				// prepareModel() refills the screen's model before "input" re-displays the form
				// with the messages.
				action.populateMessages(e.getValidationPack());
				((ServiceValidatable)action).prepareModel();
				return "input";
			} catch (OptimisticLockingFailureException e){
				// 楽観的排他例外の場合は、メッセージを上書きする。
				action.addActionError("MSG0003");
				((ServiceValidatable)action).prepareModel();
				return "input";
			} catch (ApplicationException e) {
				// Request details are logged here because the rethrown exception carries none.
				log.error(RequestUtil.getRequestInfo());
				throw e;
			}
		}
		// Actions that are not ServiceValidatable get only the ApplicationException logging.
		try {
			return invocation.invoke();
		} catch (ApplicationException e) {
			log.error(RequestUtil.getRequestInfo());
			throw e;
		}
    }
}
