/*
 * Abstract base for a registry of CreateRoleHook listeners: subclasses add and remove hooks and
 * pass CreateRoleParams on in notifyCreateRole.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.model.CreateRoleParams;

/**
 * @Title: CreateRoleObservable.java
 * @Package com.taltevel.helper.expand
 */
public abstract class CreateRoleObservable {
	public abstract void addCreateRole(CreateRoleHook hook);
	public abstract void removeCreateRole(CreateRoleHook hook);
	public abstract void notifyCreateRole(CreateRoleParams params);
}
