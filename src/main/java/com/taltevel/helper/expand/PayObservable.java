/*
 * Namespaces three registries for the stages of payment: before it starts, with PayParams; on
 * failure, with a message string; and on success, with a PayInfo. Each one pairs adding and
 * removing the matching PayHook type with a notify method.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.model.PayParams;

/**
 * @Title: PayObservable.java
 * @Package com.taltevel.helper.expand
 */
public class PayObservable {
	public interface PayBefore{
		void addPayBefore(PayHook.PayBeforeHook hook);
		void removePayBefore(PayHook.PayBeforeHook hook);
		void notifyPayBefore(PayParams params);
	}
	public interface PayFailed{
		void addPayFailed(PayHook.PayFailedHook hook);
		void removePayFailed(PayHook.PayFailedHook hook);
		void notifyPayFailed(String msg);
	}
	public interface PaySuccess{
		void addPaySuccess(PayHook.PaySuccessHook hook);
		void removePaySuccess(PayHook.PaySuccessHook hook);
		void notifyPaySuccess(PayInfo info);
	}
}
