/*
 * Abstract callback that receives the parameters of entering the game.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.model.EnterGameParams;

public abstract class EnterGameHook {

    public abstract void enterGame(EnterGameParams params);

}
