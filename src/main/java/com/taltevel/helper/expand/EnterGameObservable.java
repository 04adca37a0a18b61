/*
 * Abstract registry for EnterGameHook listeners; its abstract methods are package-private, so a
 * concrete subclass must sit in this same package.
 */
package com.taltevel.helper.expand;

import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.model.EnterGameParams;

/**
 * @Title: EnterGameObservable.java
 * @Package com.taltevel.helper.expand
 */
public abstract class EnterGameObservable {
	abstract void addEnterGame(EnterGameHook hook);
	abstract void removeEnterGame(EnterGameHook hook);
	abstract void notifyEnterGame(EnterGameParams params);
}
