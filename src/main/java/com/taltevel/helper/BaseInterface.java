/*
 * Base class for a platform adapter: it leaves login, pay, exit and logout abstract, and
 * implements role reporting plus a set of observer registries. TALTEVELCreateRole,
 * TALTEVELEnterGame and TALTEVELUpdateLevel are final. Each copies the non-empty, non-zero fields
 * of its params into the static User fields and then calls an empty protected hook for the
 * subclass. The first two then also notify their registered hooks. The Activity on* methods log
 * each lifecycle event and relay it to the hooks registered for it, while the login, logout and
 * pay notify methods fire only when other code calls them. Every registry is an ArrayList that
 * ignores duplicate adds and calls hooks in the order they were added.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.expand.ActivityLifecycleObservable;
import com.taltevel.helper.expand.LoginObservable;
import com.taltevel.helper.expand.LogoutObservable;
import com.taltevel.helper.expand.PayObservable;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;
import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.expand.hook.LoginHook;
import com.taltevel.helper.expand.hook.LogoutHook;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInterface implements ActivityLifecycleObservable.ActivityCreate,
        ActivityLifecycleObservable.ActivityStart,
        ActivityLifecycleObservable.ActivityRestart,
        ActivityLifecycleObservable.ActivityResume,
        ActivityLifecycleObservable.ActivityResult,
        ActivityLifecycleObservable.ActivityNewIntent,
        ActivityLifecycleObservable.ActivityPause,
        ActivityLifecycleObservable.ActivityStop,
        ActivityLifecycleObservable.ActivityDestroy,
        LoginObservable.LoginBefore,
        LoginObservable.LoginSuccess,
        LoginObservable.LoginFailed,
        LogoutObservable,
        PayObservable.PayBefore,
        PayObservable.PaySuccess,
        PayObservable.PayFailed,
        ActivityLifecycleObservable.RequestPermissionsResult {

    /**
     * Subclasses supply the login flow and report its result through loginListener;
     * notifyLoginBefore, notifyLoginSuccess and notifyLoginFailed are public but nothing in this
     * class calls them, so the implementation decides whether and when registered login hooks hear
     * about it.
     */
    public abstract void TALTEVELLogin(Activity activity, LoginParams loginParams, Listener.LoginListener loginListener);

    /**
     * Same pattern as login: the result goes to payListener, and the pay hooks below run only if
     * something calls notifyPayBefore, notifyPaySuccess or notifyPayFailed.
     */
    public abstract void TALTEVELPay(Activity activity, PayParams payParams, Listener.PayListener payListener);

    /**
     * Exit has no hook registry in this class; the only outlet for its outcome is exitListener.
     */
    public abstract void TALTEVELExit(Activity activity, Listener.ExitListener exitListener);

    /**
     * Registered logout hooks are not tied to this method by the class itself; they run only when
     * something calls notifyLogout.
     */
    public abstract void TALTEVELLogout(Activity activity, String tag, Listener.LogoutListener logoutListener);

    /**
     * The default does nothing but log the tag; the method is not final, so subclasses may
     * override it.
     */
    public void TALTEVELUserCenter(Activity activity, String tag) {
        Logger.d("call userCenter method -> params: " + tag);
    }

    /**
     * Same log-only, overridable default as TALTEVELUserCenter.
     */
    public void TALTEVELEnterBBS(Activity activity, String tag) {
        Logger.d("call enterBBS method -> params: " + tag);
    }

    /**
     * 方法说明：创建角色接口
     */
    public final void TALTEVELCreateRole(CreateRoleParams createRoleParams) {
        // createRoleParams must be non-null: toString() is called on it here before any field is
        // read, so a null argument throws before User is touched.
        Logger.d("call createRole method -> params: " + createRoleParams.toString());
        // Each block below copies one field into the shared static User state only when it has a
        // value; TextUtils.isEmpty treats null and "" alike, so a missing field keeps what an
        // earlier call stored. Example: User.serverId is "s1" from an earlier TALTEVELEnterGame
        // and this call passes ""; User.serverId stays "s1".
        w_userid: {
            if (!TextUtils.isEmpty(createRoleParams.getUserId())) {
                User.userId = createRoleParams.getUserId();
            }
        }
        w_channel_userid: {
            if (!TextUtils.isEmpty(createRoleParams.getChannelUserId())) {
                User.channelUserId = createRoleParams.getChannelUserId();
            }
        }
        w_serverid: {
            if (!TextUtils.isEmpty(createRoleParams.getServerId())) {
                User.serverId = createRoleParams.getServerId();
            }
        }
        w_servername: {
            if (!TextUtils.isEmpty(createRoleParams.getServerName())) {
                User.serverName = createRoleParams.getServerName();
            }
        }
        w_roleid: {
            if (!TextUtils.isEmpty(createRoleParams.getRoleId())) {
                User.roleId = createRoleParams.getRoleId();
            }
        }
        w_rolename: {
            if (!TextUtils.isEmpty(createRoleParams.getRoleName())) {
                User.roleName = createRoleParams.getRoleName();
            }
        }
        w_roleCreateTime: {
            // For numeric fields zero means absent, so a real value of 0 can never be written here
            // and an older non-zero time is kept.
            if (createRoleParams.getCreateRoleTime() != 0) {
                User.createRoleTime = createRoleParams.getCreateRoleTime();
            }
        }
        // The career is stored in roleProfession here, while TALTEVELEnterGame writes it to
        // roleCareer. The two fields are filled by different calls.
        w_roleProfession: {
            if (!TextUtils.isEmpty(createRoleParams.getRoleCareer())) {
                User.roleProfession = createRoleParams.getRoleCareer();
            }
        }
        // The subclass hook runs after every User field has been written, so it can read the
        // merged values; registered CreateRoleHooks are notified only after it returns, and an
        // exception thrown by createRole() keeps them from being notified.
        createRole();
        notifyCreateRole(createRoleParams);
    }

    protected void createRole() {
    }

    /**
     * 方法说明：进入游戏接口
     */
    public final void TALTEVELEnterGame(EnterGameParams enterGameParams) {
        // A null params object does not fail in this log line, since string concatenation prints
        // "null", but the first getter call below throws.
        Logger.d("call enterGame method -> params: " + enterGameParams);
        r_userid: {
            if (!TextUtils.isEmpty(enterGameParams.getUserId())) {
                // userId and channelUserId are also written by TALTEVELCreateRole; whichever call
                // last carries a non-empty value wins.
                User.userId = enterGameParams.getUserId();
            }
        }
        r_channel_userid: {
            if (!TextUtils.isEmpty(enterGameParams.getChannelUserId())) {
                User.channelUserId = enterGameParams.getChannelUserId();
            }
        }
        r_serverid: {
            if (!TextUtils.isEmpty(enterGameParams.getServerId())) {
                User.serverId = enterGameParams.getServerId();
            }
        }
        r_servername: {
            if (!TextUtils.isEmpty(enterGameParams.getServerName())) {
                User.serverName = enterGameParams.getServerName();
            }
        }
        r_roleid: {
            if (!TextUtils.isEmpty(enterGameParams.getRoleId())) {
                User.roleId = enterGameParams.getRoleId();
            }
        }
        r_rolename: {
            if (!TextUtils.isEmpty(enterGameParams.getRoleName())) {
                User.roleName = enterGameParams.getRoleName();
            }
        }
        r_rolelevel: {
            // Example: a role at level 12 enters with getRoleLevel() returning 0; User.roleLevel
            // stays 12, so a level cannot be reset to zero through this call.
            if (enterGameParams.getRoleLevel() != 0) {
                User.roleLevel = enterGameParams.getRoleLevel();
            }
        }
        r_vip: {
            // VIP level follows the same zero-means-absent rule as level.
            if (enterGameParams.getVipLevel() != 0) {
                User.roleVip = enterGameParams.getVipLevel();
            }
        }
        r_partyname: {
            // roleUnion and roleBalance are strings, so they follow the empty-string rule rather
            // than the zero rule: a balance of "0" is non-empty and is stored.
            if (!TextUtils.isEmpty(enterGameParams.getRoleUnion())) {
                User.roleUnion = enterGameParams.getRoleUnion();
            }
        }
        r_ext1: {
            if (!TextUtils.isEmpty(enterGameParams.getRoleBalance())) {
                User.roleBalance = enterGameParams.getRoleBalance();
            }
        }
        r_profession: {
            if (!TextUtils.isEmpty(enterGameParams.getRoleCareer())) {
                User.roleCareer = enterGameParams.getRoleCareer();
            }
        }
        r_gender: {
            if (!TextUtils.isEmpty(enterGameParams.getRoleGender())) {
                User.roleGender = enterGameParams.getRoleGender();
            }
        }
        r_roleFaction: {
            if (!TextUtils.isEmpty(enterGameParams.getRoleFaction())) {
                User.roleFaction = enterGameParams.getRoleFaction();
            }
        }
        r_roleCreateTime: {
            // createRoleTime is written by both role creation and enter game; whichever call last
            // carries a non-zero value wins.
            if (enterGameParams.getCreateRoleTime() != 0) {
                User.createRoleTime = enterGameParams.getCreateRoleTime();
            }
        }
        // Same order as role creation: User is updated first, then the subclass hook runs, then
        // registered EnterGameHooks are notified.
        enterGame();
        notifyEnterGame(enterGameParams);
    }

    protected void enterGame() {
    }

    /**
     * 方法说明：升级接口
     */
    public final void TALTEVELUpdateLevel(RoleUpdateParams roleUpdateParams) {
        // roleUpdateParams must be non-null, since toString() is called on it here.
        Logger.d("call UpdateLevel -> params: " + roleUpdateParams.toString());
        // Only role-scoped fields are merged here; user, channel user and server fields keep the
        // values set by earlier calls.
        uplevel_roleid: {
            if (!TextUtils.isEmpty(roleUpdateParams.getRoleId())) {
                User.roleId = roleUpdateParams.getRoleId();
            }
        }
        uplevel_rolename: {
            if (!TextUtils.isEmpty(roleUpdateParams.getRoleName())) {
                User.roleName = roleUpdateParams.getRoleName();
            }
        }
        uplevel_rolelevel: {
            if (roleUpdateParams.getRoleLevel() != 0) {
                User.roleLevel = roleUpdateParams.getRoleLevel();
            }
        }
        uplevel_vip: {
            if (roleUpdateParams.getVipLevel() != 0) {
                User.roleVip = roleUpdateParams.getVipLevel();
            }
        }
        uplevel_partyname: {
            if (!TextUtils.isEmpty(roleUpdateParams.getRoleUnion())) {
                User.roleUnion = roleUpdateParams.getRoleUnion();
            }
        }
        uplevel_ext1: {
            if (!TextUtils.isEmpty(roleUpdateParams.getRoleBalance())) {
                User.roleBalance = roleUpdateParams.getRoleBalance();
            }
        }
        // After the subclass hook nothing else runs: this class keeps no hook list for level
        // updates, so no registered hook is called.
        updatelevel();
    }

    /**
     * Empty by default; an override runs with User already updated by TALTEVELUpdateLevel.
     */
    protected void updatelevel(){
    }


    //----------------------------------------------------------------------------------------------
    // ActivityLifecycleObservable
    //----------------------------------------------------------------------------------------------
    List<ActivityLifecycleHook.ActivityCreateHook> activityCreateHooks = new ArrayList<>();
    /**
     * These lists, together with activityCreateHooks, hold one registry per lifecycle event; they
     * are package-private and start empty, so a notify call before any add does nothing.
     */
    List<ActivityLifecycleHook.ActivityStartHook> activityStartHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityRestartHook> activityRestartHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityResumeHook> activityResumeHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityResultHook> activityResultHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityNewIntentHook> activityNewIntentHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityPauseHook> activityPauseHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityStopHook> activityStopHooks = new ArrayList<>();
    List<ActivityLifecycleHook.ActivityDestroyHook> activityDestroyHooks = new ArrayList<>();
    List<ActivityLifecycleHook.RequestPermissionsResultHook> requestPermissionsResultHooks = new ArrayList<>();

    public void onCreate(Activity activity) {
        Logger.d("Execute onCreate method. activity=" + activity);
        notifyActivityCreate(activity);
    }

    public void onRestart(Activity activity) {
        Logger.d("Execute onRestart method. activity=" + activity);
        notifyActivityRestart(activity);
    }

    public void onStart(Activity activity) {
        Logger.d("Execute onStart method. activity=" + activity);
        notifyActivityStart(activity);
    }

    public void onResume(Activity activity) {
        Logger.d("Execute onResume method. activity=" + activity);
        notifyActivityResume(activity);
    }

    public void onPause(Activity activity) {
        Logger.d("Execute onPause method. activity=" + activity);
        notifyActivityPause(activity);
    }

    public void onStop(Activity activity) {
        Logger.d("Execute onStop method. activity=" + activity);
        notifyActivityStop(activity);
    }

    /**
     * Only the Intent reaches the hooks; unlike the other lifecycle relays, no Activity is passed.
     */
    public void onNewIntent(Intent intent) {
        Logger.d("Execute onNewIntent method. intent=" + intent);
        notifyActivityNewIntent(intent);
    }

    /**
     * The three values go unchanged to every ActivityResultHook; nothing here filters by
     * requestCode, so each hook sees results for every request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("Execute onActivityResult method. requestCode=" + requestCode
                + ", resultCode=" + resultCode + ", data=" + data);
        notifyActivityResult(requestCode, resultCode, data);
    }

    /**
     * Like onActivityResult, every RequestPermissionsResultHook gets the arrays for every request
     * code, and all hooks receive the same array objects, so a hook that changes them changes what
     * later hooks see.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("Execute onRequestPermissionsResult method. requestCode=" + requestCode
                + ", permissions=" + permissions
                + ", grantResults=" + grantResults);
        notifyRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Destroy does not clear any registry; a hook stays registered until the matching remove
     * method is called.
     */
    public void onDestroy(Activity activity) {
        Logger.d("Execute onDestroy method. activity=" + activity);
        notifyActivityDestroy(activity);
    }

    @Override
    public void addActivityCreate(ActivityLifecycleHook.ActivityCreateHook hook) {
        // contains() compares with equals(), so adding the same hook twice, or one equal to a
        // registered hook, leaves a single entry that is called once per event.
        if (!activityCreateHooks.contains(hook)) {
            activityCreateHooks.add(hook);
        }
    }

    @Override
    public void removeActivityCreate(ActivityLifecycleHook.ActivityCreateHook hook) {
        // Removing a hook that was never added does nothing; List.remove(Object) drops the first
        // equal entry, which is the only one given the duplicate check in add.
        if (activityCreateHooks.contains(hook)) {
            activityCreateHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityCreate(Activity activity) {
        // Hooks run synchronously in the order they were added, on the caller's thread; a hook
        // that adds or removes a hook of this same list while being notified makes the ArrayList
        // iterator throw ConcurrentModificationException, and an exception from one hook skips the
        // rest.
        for (ActivityLifecycleHook.ActivityCreateHook hook : activityCreateHooks) {
            hook.onCreate(activity);
        }
    }

    /**
     * Each event below uses the same add, remove and notify rules as the create registry.
     */
    @Override
    public void addActivityStart(ActivityLifecycleHook.ActivityStartHook hook) {
        if (!activityStartHooks.contains(hook)) {
            activityStartHooks.add(hook);
        }
    }

    @Override
    public void removeActivityStart(ActivityLifecycleHook.ActivityStartHook hook) {
        if (activityStartHooks.contains(hook)) {
            activityStartHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityStart(Activity activity) {
        for (ActivityLifecycleHook.ActivityStartHook hook : activityStartHooks) {
            hook.onStart(activity);
        }
    }

    @Override
    public void addActivityRestart(ActivityLifecycleHook.ActivityRestartHook hook) {
        if (!activityRestartHooks.contains(hook)) {
            activityRestartHooks.add(hook);
        }
    }

    @Override
    public void removeActivityRestart(ActivityLifecycleHook.ActivityRestartHook hook) {
        if (activityRestartHooks.contains(hook)) {
            activityRestartHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityRestart(Activity activity) {
        for (ActivityLifecycleHook.ActivityRestartHook hook : activityRestartHooks) {
            hook.onRestart(activity);
        }
    }

    @Override
    public void addActivityResume(ActivityLifecycleHook.ActivityResumeHook hook) {
        if (!activityResumeHooks.contains(hook)) {
            activityResumeHooks.add(hook);
        }
    }

    @Override
    public void removeActivityResume(ActivityLifecycleHook.ActivityResumeHook hook) {
        if (activityResumeHooks.contains(hook)) {
            activityResumeHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityResume(Activity activity) {
        for (ActivityLifecycleHook.ActivityResumeHook hook : activityResumeHooks) {
            hook.onResume(activity);
        }
    }

    @Override
    public void addActivityResult(ActivityLifecycleHook.ActivityResultHook hook) {
        if (!activityResultHooks.contains(hook)) {
            activityResultHooks.add(hook);
        }
    }

    @Override
    public void removeActivityResult(ActivityLifecycleHook.ActivityResultHook hook) {
        if (activityResultHooks.contains(hook)) {
            activityResultHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleHook.ActivityResultHook hook : activityResultHooks) {
            hook.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void addActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook hook) {
        if (!activityNewIntentHooks.contains(hook)) {
            activityNewIntentHooks.add(hook);
        }
    }

    @Override
    public void removeActivityNewIntent(ActivityLifecycleHook.ActivityNewIntentHook hook) {
        if (activityNewIntentHooks.contains(hook)) {
            activityNewIntentHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityNewIntent(Intent intent) {
        for (ActivityLifecycleHook.ActivityNewIntentHook hook : activityNewIntentHooks) {
            hook.onNewIntent(intent);
        }
    }

    @Override
    public void addActivityPause(ActivityLifecycleHook.ActivityPauseHook hook) {
        if (!activityPauseHooks.contains(hook)) {
            activityPauseHooks.add(hook);
        }
    }

    @Override
    public void removeActivityPause(ActivityLifecycleHook.ActivityPauseHook hook) {
        if (activityPauseHooks.contains(hook)) {
            activityPauseHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityPause(Activity activity) {
        for (ActivityLifecycleHook.ActivityPauseHook hook : activityPauseHooks) {
            hook.onPause(activity);
        }
    }

    @Override
    public void addActivityStop(ActivityLifecycleHook.ActivityStopHook hook) {
        if (!activityStopHooks.contains(hook)) {
            activityStopHooks.add(hook);
        }
    }

    @Override
    public void removeActivityStop(ActivityLifecycleHook.ActivityStopHook hook) {
        if (activityStopHooks.contains(hook)) {
            activityStopHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityStop(Activity activity) {
        for (ActivityLifecycleHook.ActivityStopHook hook : activityStopHooks) {
            hook.onStop(activity);
        }
    }

    /**
     * A destroy hook that calls removeActivityDestroy on itself from inside onDestroy changes this
     * list during iteration and triggers the ConcurrentModificationException described for the
     * create registry.
     */
    @Override
    public void addActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook hook) {
        if (!activityDestroyHooks.contains(hook)) {
            activityDestroyHooks.add(hook);
        }
    }

    @Override
    public void removeActivityDestroy(ActivityLifecycleHook.ActivityDestroyHook hook) {
        if (activityDestroyHooks.contains(hook)) {
            activityDestroyHooks.remove(hook);
        }
    }

    @Override
    public void notifyActivityDestroy(Activity activity) {
        for (ActivityLifecycleHook.ActivityDestroyHook hook : activityDestroyHooks) {
            hook.onDestroy(activity);
        }
    }

    @Override
    public void addRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook hook) {
        if (!requestPermissionsResultHooks.contains(hook)) {
            requestPermissionsResultHooks.add(hook);
        }
    }

    @Override
    public void removeRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook hook) {
        if (requestPermissionsResultHooks.contains(hook)) {
            requestPermissionsResultHooks.remove(hook);
        }
    }

    @Override
    public void notifyRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifecycleHook.RequestPermissionsResultHook hook : requestPermissionsResultHooks) {
            hook.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //----------------------------------------------------------------------------------------------
    // CreateRole 创建角色
    //----------------------------------------------------------------------------------------------

    List<CreateRoleHook> createRoleHooks = new ArrayList<>();

    /**
     * Each call to TALTEVELCreateRole notifies every hook in this list once, in registration
     * order, after User has been updated.
     */
    public void addCreateRole(CreateRoleHook hook) {
        if (!createRoleHooks.contains(hook)) {
            createRoleHooks.add(hook);
        }
    }

    public void removeCreateRole(CreateRoleHook hook) {
        if (createRoleHooks.contains(hook)) {
            createRoleHooks.remove(hook);
        }
    }

    /**
     * Called from TALTEVELCreateRole after the subclass hook. Hooks see the caller's params object,
     * not a copy.
     */
    public void notifyCreateRole(CreateRoleParams createRoleParams) {
        for (CreateRoleHook hook : createRoleHooks) {
            hook.createRole(createRoleParams);
        }
    }

    //----------------------------------------------------------------------------------------------
    // EnterGame 进入游戏
    //----------------------------------------------------------------------------------------------
    List<EnterGameHook> enterGameHooks = new ArrayList<>();

    /**
     * Each TALTEVELEnterGame call notifies every hook here once, after User and the subclass hook,
     * so a hook can read either User or the params.
     */
    public void addEnterGame(EnterGameHook hook) {
        if (!enterGameHooks.contains(hook)) {
            enterGameHooks.add(hook);
        }
    }

    public void removeEnterGame(EnterGameHook hook) {
        if (enterGameHooks.contains(hook)) {
            enterGameHooks.remove(hook);
        }
    }

    /**
     * Called from TALTEVELEnterGame after the subclass hook.
     */
    public void notifyEnterGame(EnterGameParams enterGameParams) {
        for (EnterGameHook hook : enterGameHooks) {
            hook.enterGame(enterGameParams);
        }
    }

    //----------------------------------------------------------------------------------------------
    // PayObservable 支付
    //----------------------------------------------------------------------------------------------
    List<PayHook.PayFailedHook> payFailedHooks = new ArrayList<>();
    List<PayHook.PaySuccessHook> paySuccessHooks = new ArrayList<>();
    List<PayHook.PayBeforeHook> payBeforeHooks = new ArrayList<>();

    /**
     * The pay registries mirror the lifecycle ones; nothing in this class raises pay events, so
     * these hooks fire only when other code calls the notify methods.
     */
    @Override
    public void addPayFailed(PayHook.PayFailedHook hook) {
        if (!payFailedHooks.contains(hook)) {
            payFailedHooks.add(hook);
        }
    }

    @Override
    public void removePayFailed(PayHook.PayFailedHook hook) {
        if (payFailedHooks.contains(hook)) {
            payFailedHooks.remove(hook);
        }
    }

    @Override
    public void notifyPayFailed(String message) {
        // message reaches every hook unchanged; this method does not check it, so hooks get
        // whatever the caller passed, null included.
        for (PayHook.PayFailedHook hook : payFailedHooks) {
            hook.onPayFailed(message);
        }
    }

    @Override
    public void addPaySuccess(PayHook.PaySuccessHook hook) {
        if (!paySuccessHooks.contains(hook)) {
            paySuccessHooks.add(hook);
        }
    }

    @Override
    public void removePaySuccess(PayHook.PaySuccessHook hook) {
        if (paySuccessHooks.contains(hook)) {
            paySuccessHooks.remove(hook);
        }
    }

    @Override
    public void notifyPaySuccess(PayInfo payInfo) {
        // Every hook gets the same PayInfo object, so changes one hook makes are visible to hooks
        // added after it.
        for (PayHook.PaySuccessHook hook : paySuccessHooks) {
            hook.onPaySuccess(payInfo);
        }
    }

    @Override
    public void addPayBefore(PayHook.PayBeforeHook hook) {
        if (!payBeforeHooks.contains(hook)) {
            payBeforeHooks.add(hook);
        }
    }

    @Override
    public void removePayBefore(PayHook.PayBeforeHook hook) {
        if (payBeforeHooks.contains(hook)) {
            payBeforeHooks.remove(hook);
        }
    }

    @Override
    public void notifyPayBefore(PayParams payParams) {
        // payParams is passed by reference, so a hook that runs earlier can change what later
        // hooks and the caller see.
        for (PayHook.PayBeforeHook hook : payBeforeHooks) {
            hook.onPayBefore(payParams);
        }
    }

    //----------------------------------------------------------------------------------------------
    // LogoutObservable 注销
    //----------------------------------------------------------------------------------------------
    List<LogoutHook> logoutHooks = new ArrayList<>();

    /**
     * notifyLogout passes no data to hooks, and nothing in this class clears the User fields when
     * it runs.
     */
    @Override
    public void addLogout(LogoutHook hook) {
        if (!logoutHooks.contains(hook)) {
            logoutHooks.add(hook);
        }
    }

    @Override
    public void removeLogout(LogoutHook hook) {
        if (logoutHooks.contains(hook)) {
            logoutHooks.remove(hook);
        }
    }

    @Override
    public void notifyLogout() {
        for (LogoutHook hook : logoutHooks) {
            hook.onLogout();
        }
    }

    //----------------------------------------------------------------------------------------------
    // LoginObservable 登录
    //----------------------------------------------------------------------------------------------
    List<LoginHook.LoginFailedHook> loginFailedHooks = new ArrayList<>();
    List<LoginHook.LoginSuccessHook> loginSuccessHooks = new ArrayList<>();
    List<LoginHook.LoginBeforeHook> loginBeforeHooks = new ArrayList<>();

    /**
     * The login registries follow the same rules; nothing in this class calls the three login
     * notify methods.
     */
    @Override
    public void addLoginFailed(LoginHook.LoginFailedHook hook) {
        if (!loginFailedHooks.contains(hook)) {
            loginFailedHooks.add(hook);
        }
    }

    @Override
    public void removeLoginFailed(LoginHook.LoginFailedHook hook) {
        if (loginFailedHooks.contains(hook)) {
            loginFailedHooks.remove(hook);
        }
    }

    @Override
    public void notifyLoginFailed(String message) {
        for (LoginHook.LoginFailedHook hook : loginFailedHooks) {
            hook.onLoginFailed(message);
        }
    }

    @Override
    public void addLoginSuccess(LoginHook.LoginSuccessHook hook) {
        if (!loginSuccessHooks.contains(hook)) {
            loginSuccessHooks.add(hook);
        }
    }

    @Override
    public void removeLoginSuccess(LoginHook.LoginSuccessHook hook) {
        if (loginSuccessHooks.contains(hook)) {
            loginSuccessHooks.remove(hook);
        }
    }

    /**
     * Every LoginSuccessHook gets the same AuthInfo object, in registration order.
     */
    @Override
    public void notifyLoginSuccess(AuthInfo authInfo) {
        for (LoginHook.LoginSuccessHook hook : loginSuccessHooks) {
            hook.onLoginSuccess(authInfo);
        }
    }

    @Override
    public void addLoginBefore(LoginHook.LoginBeforeHook hook) {
        if (!loginBeforeHooks.contains(hook)) {
            loginBeforeHooks.add(hook);
        }
    }

    @Override
    public void removeLoginBefore(LoginHook.LoginBeforeHook hook) {
        if (loginBeforeHooks.contains(hook)) {
            loginBeforeHooks.remove(hook);
        }
    }

    @Override
    public void notifyLoginBefore(LoginParams loginParams) {
        // Before-login hooks share one LoginParams object, so a change made by one hook is seen by
        // hooks added after it and by the caller.
        for (LoginHook.LoginBeforeHook hook : loginBeforeHooks) {
            hook.onLoginBefore(loginParams);
        }
    }
}
