/*
 * Namespaces three registries for the stages of login: before it starts, with LoginParams; on
 * failure, with a message string; and on success, with the resulting AuthInfo. Each one pairs
 * adding and removing the matching LoginHook type with a notify method.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.expand.hook.LoginHook;
import com.taltevel.helper.model.LoginParams;

/**
 * @Title: LoginObservable.java
 * @Package com.taltevel.helper.expand
 */
public class LoginObservable {
	public interface LoginBefore{
		void addLoginBefore(LoginHook.LoginBeforeHook hook);
		void removeLoginBefore(LoginHook.LoginBeforeHook hook);
		void notifyLoginBefore(LoginParams params);
	}
	public interface LoginFailed{
		void addLoginFailed(LoginHook.LoginFailedHook hook);
		void removeLoginFailed(LoginHook.LoginFailedHook hook);
		void notifyLoginFailed(String msg);
	}
	public interface LoginSuccess{
		void addLoginSuccess(LoginHook.LoginSuccessHook hook);
		void removeLoginSuccess(LoginHook.LoginSuccessHook hook);
		void notifyLoginSuccess(AuthInfo info);
	}
}
