/*
 * Abstract callback that receives the parameters of a role creation.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.model.CreateRoleParams;

public abstract class CreateRoleHook {

    public abstract void createRole(CreateRoleParams params);

}
