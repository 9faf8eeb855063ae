/*
 * Keeps one greenDAO master and session in static fields; init must run before code such as
 * UpdateSprotTask reads Db.daoSession.
 */
package com.lanriren.android.xwatch.sqlite;

import android.content.Context;

public class Db {

    public static DaoMaster daoMaster;
    public static DaoSession daoSession;


    public synchronized static void init(Context context, String daoName) {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, daoName, null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }


}
