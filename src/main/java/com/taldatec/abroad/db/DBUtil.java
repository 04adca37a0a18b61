/*
 * Saves and reads login accounts in one SQLite table through a single process-wide instance.
 * initDataBase must run first, because it attaches the application context and creates the helper;
 * until then mHelper is null and most methods throw NullPointerException, while queryAllLkUser
 * returns null. Each method opens the database itself and stores the handle in the shared db
 * field, replacing whatever an earlier call left there; most methods close it before returning.
 * Rows map one-to-one onto UserInfo through the same six columns, and the ordered queries sort by
 * lastLoginTime descending so the newest login comes first. The type column splits rows into type
 * 0 and type 1 accounts, and deleteTourist removes all type 1 rows.
 */
package com.taldatec.abroad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    private static final String TAG = DBUtil.class.getSimpleName();
    /**
     * Stays null until initDataBase runs; every database call goes through it.
     */
    private DBOpenHelper mHelper;
    /**
     * Created eagerly when the class loads, so getInstance never returns null even before
     * initialisation.
     */
    private static DBUtil instance = new DBUtil();
    /**
     * Shared handle that each method overwrites when it opens the database; calls from different
     * threads share this one field.
     */
    private SQLiteDatabase db;
    private Context mContext;

    private DBUtil() {

    }

    /**
     * Synchronized and idempotent: the first context passed is kept, and later calls change
     * nothing. Keeping the application context instead of the caller's context avoids holding on
     * to a short-lived component.
     */
    public static synchronized void initDataBase(Context context) {
        if (instance.mContext == null) {
            instance.mContext = context.getApplicationContext();
        }
        if (instance.mHelper == null) {
            instance.mHelper = new DBOpenHelper(instance.mContext);
        }
    }

    /**
     * Returns the singleton whether or not initDataBase has run.
     */
    public static DBUtil getInstance() {
        return instance;
    }

    //添加所有历史登录用户
    public void addAllHistoryUser(List<UserInfo> list) {
        // Opens a write transaction so the whole list is stored as one unit.
        db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserInfo userinfo : list) {
                // Type 0 rows are stored with bindEmail 1, type 1 rows with bindEmail 0, and any
                // other type is skipped; lastLoginTime is 0, so these rows sort after rows with a
                // real time. For example, entries of type 0, 2 and 1 insert two rows. Because
                // account has no unique constraint, an account already in the table gets a second
                // row.
                if (userinfo.getType() == 0)
                    db.execSQL("INSERT INTO accounts(account,password,type,bindEmail,lastLoginTime) VALUES(?, ?, ?, ?, ?)",
                            new Object[]{userinfo.getAccount(), userinfo.getPassword(), userinfo.getType(), 1, 0});
                else if ((userinfo.getType() == 1))
                    db.execSQL("INSERT INTO accounts(account,password,type,bindEmail,lastLoginTime) VALUES(?, ?, ?, ?, ?)",
                            new Object[]{userinfo.getAccount(), userinfo.getPassword(), userinfo.getType(), 0, 0});
            }
            // If any insert throws, this line is skipped and endTransaction rolls back every
            // insert from this call; the exception then reaches the caller.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public void updateUserByName(UserInfo info) {
        // Matches rows by account rather than _id, so every row with that account is rewritten; if
        // none match, nothing is inserted.
        db = mHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("account", info.getAccount());
            cv.put("password", info.getPassword());
            cv.put("type", info.getType());
            cv.put("bindEmail", info.getBindEmail());
            // A zero time leaves the stored lastLoginTime unchanged, so only a real login time
            // moves the row in the ordered queries.
            if (info.getLastLoginTime() != 0)
                cv.put("lastLoginTime", info.getLastLoginTime());

            //更新数据库
            db.update("accounts", cv, "account = ?", new String[]{info.getAccount()});
        } catch (Exception e) {
            // Failures are only printed, so the caller cannot tell whether the update happened.
            e.printStackTrace();
        }
    }

    public boolean saveUser(UserInfo info) {
        db = mHelper.getWritableDatabase();
        // The handle is fetched before this check, so a null info still opens the database.
        if (db == null || info == null)
            return false;
        db.beginTransaction();
        try {
            // An id of 0 means the row has never been stored, so a new row is inserted and SQLite
            // assigns its _id; any other id overwrites that row. If no row has that id, the update
            // changes nothing and the method still returns true.
            if (info.getId() == 0)
                //account password type bindEmail lastLoginTime
                db.execSQL("insert into accounts (account,password,type,bindEmail,lastLoginTime) values(?,?,?,?,?)",
                        new Object[]{info.getAccount(), info.getPassword(), info.getType(),
                                info.getBindEmail(), info.getLastLoginTime()});
            else
                db.execSQL("Update accounts set account=?,password=?,type=?,bindEmail=?,lastLoginTime=? where _id=?",
                        new Object[]{info.getAccount(), info.getPassword(), info.getType(),
                                info.getBindEmail(), info.getLastLoginTime(), info.getId()});


            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the exception is logged and false is returned, but the finally block
            // still rolls back and closes first.
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }


    public int queryBindStateByAccount(String account){
        // Returns the type column of the first row with this account, or 0 when the account is
        // absent, so a missing account and a type 0 account give the same result.
        db = mHelper.getReadableDatabase();

        //account 不存在  返回0
        int result = 0;
        // isExist calls queryByTimeCursor, which overwrites the db field, so the query below runs
        // on the handle that call stored.
        if (isExist(account)) {
            Cursor cursor = db.rawQuery("SELECT type FROM accounts where account = ?", new String[]{account});
            //帐户存在
            if (cursor != null) {
                cursor.moveToFirst();
                result = cursor.getInt(cursor.getColumnIndex("type"));
                cursor.close();
            }
        }
        return result;
    }

    public List<UserInfo> queryAllLkUser(){
        // Returns null before initDataBase, unlike the other methods, which throw in that case.
        if (mHelper == null)
            return null;
        db = mHelper.getReadableDatabase();
        if (db == null)
            return null;
        List<UserInfo> list = new ArrayList<UserInfo>();

        // Only type 0 rows, newest login first; an empty table gives an empty list rather than
        // null.
        Cursor cursor = db.rawQuery("select * from accounts where type = ? order by lastLoginTime desc", new String[]{String.valueOf(0)});
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setType(cursor.getInt(cursor.getColumnIndex("type")));
            user.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
            user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
            list.add(user);
        }
        cursor.close();
        db.close();
        return list;
    }

    public boolean isExist(String account) {
        // Scans every row in Java instead of filtering in SQL, comparing with case-sensitive
        // equals. An empty table returns false; a null account throws once the first row is read.
        Cursor cursor = queryByTimeCursor();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("account"));
            if (account.equals(id)) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    public Cursor queryByTimeCursor() {
        // The caller owns the returned cursor and must close it; the database stays open.
        db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from accounts order by lastLoginTime desc", null);
        return cursor;
    }


    /*
    query all user table and order by lastLoginTime
    * */
    public UserInfo queryLastTimeUser() {
        // Returns only the newest row of any type, or null when the table is empty. The empty
        // argument array works because the SQL has no placeholders.
        db = mHelper.getReadableDatabase();
        if (db == null)
            return null;
        UserInfo result = null;
        Cursor cursor = db.rawQuery("SELECT * FROM accounts order by lastLoginTime desc", new String[]{});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new UserInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    result.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    result.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    result.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
                    result.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return result;
    }

     /*
    query all by LoginTimeByLK
    * */
    public UserInfo queryLastTimeUserByLK() {
        // Same as queryLastTimeUser, but limited to type 0 rows.
        db = mHelper.getReadableDatabase();
        if (db == null)
            return null;
        UserInfo result = null;
        Cursor cursor = db.rawQuery("SELECT * FROM accounts where type=? order by lastLoginTime desc", new String[]{String.valueOf(0)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new UserInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    result.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    result.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    result.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
                    result.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return result;
    }
    //    query all order&and by lasttime
    public UserInfo queryLastTimeAllUser() {
        // Gives the same row as queryLastTimeUser; the only difference is that null is passed
        // instead of an empty array for the arguments.
        db = mHelper.getReadableDatabase();
        if (db == null)
            return null;
        UserInfo result = null;
        Cursor cursor = db.rawQuery("SELECT * FROM accounts order by lastLoginTime desc", null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new UserInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    result.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    result.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    result.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
                    result.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return result;
    }


    public UserInfo queryTouristUser() {
        // Newest type 1 row, or null if there is none.
        db = mHelper.getReadableDatabase();
        if (db == null)
            return null;
        UserInfo result = null;
        Cursor cursor = db.rawQuery("SELECT * FROM accounts where type=? order by lastLoginTime desc", new String[]{String.valueOf(1)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new UserInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    result.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    result.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    result.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
                    result.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return result;
    }


    //query user by his account
    public UserInfo queryByPassport(String passport) {
        // SQL without ORDER BY leaves the row order unspecified, so when an account has several
        // rows, which one is returned is not fixed.
        db = mHelper.getReadableDatabase();
        if (db == null)
            return null;
        UserInfo result = null;
        Cursor cursor = db.rawQuery("SELECT * FROM accounts where account=?", new String[]{passport});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new UserInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    result.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    result.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    result.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
                    result.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return result;
    }

    public UserInfo queryTourist() {
        // Unlike queryTouristUser, there is no ordering, so when several type 1 rows exist, which
        // one is returned is not fixed.
        db = mHelper.getReadableDatabase();
        if (db == null)
            return null;
        UserInfo result = null;
        Cursor cursor = db.rawQuery("SELECT * FROM accounts where type=?", new String[]{String.valueOf(1)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = new UserInfo();
                    result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    result.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                    result.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    result.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
                    result.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
        return result;
    }

    public ArrayList<UserInfo> queryAllLKUserHistory() {
        // Gives the same list as queryAllLkUser but returns an ArrayList and has no null checks,
        // so it throws before initDataBase.
        db = mHelper.getReadableDatabase();
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        //query all LKaccount
        Cursor cursor = db.rawQuery("select * from accounts where type = ? order by lastLoginTime desc", new String[]{String.valueOf(0)});
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setType(cursor.getInt(cursor.getColumnIndex("type")));
            user.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
            user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
            list.add(user);
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<UserInfo> queryAllUser() {
        // Every row of both types, newest login first.
        db = mHelper.getReadableDatabase();
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        //query all accounts
        Cursor cursor = db.rawQuery("select * from accounts order by lastLoginTime desc", null);
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setType(cursor.getInt(cursor.getColumnIndex("type")));
            user.setBindEmail(cursor.getInt(cursor.getColumnIndex("bindEmail")));
            user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
            list.add(user);
        }
        cursor.close();
        db.close();
        return list;
    }


    //删除游客登录信息并记录游客登录状态
    public boolean deleteTourist() {
        // The isFirstGuest flag is written before the database is opened, so it stays true even
        // when the delete fails and false is returned.
        LKLog.i("已绑定，删除本地游客信息并设置为初次游客登录");
        SharedPrefUtil.putBoolean(mContext,"isFirstGuest",true);
        SQLiteDatabase writableDatabase = mHelper.getWritableDatabase();
        if (writableDatabase == null)
            return false;
        try {
            // Removes every type 1 row at once; execSQL does not report how many rows went, so
            // true is returned even when there were none.
            writableDatabase.execSQL("DELETE FROM accounts WHERE type=?", new String[]{String.valueOf(1)});
            LKLog.i("游客信息删除成功");
        } catch (Exception e) {
            LKLog.i("游客信息删除失败");
            return false;
        } finally {
            writableDatabase.close();
        }
        return true;
    }


    //delete userinfo by account
    public boolean deleteByPassport(String passport) {
        SQLiteDatabase writableDatabase = mHelper.getWritableDatabase();
        // A null or empty account returns false without deleting anything.
        if (TextUtils.isEmpty(passport))
            return false;
        if (writableDatabase == null)
            return false;
        try {
            // Deletes every row with this account; true is returned even when none matched.
            writableDatabase.execSQL("DELETE FROM accounts WHERE account=?", new String[]{passport});
        } catch (Exception e) {
            return false;
        } finally {
            writableDatabase.close();
        }
        return true;
    }

}
