/*
 * greenDAO session holding one DAO each for Step, Sleep and Sumstep, all working on the database
 * given to the constructor; Db creates it through DaoMaster.newSession.
 */
package com.lanriren.android.xwatch.sqlite;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig stepDaoConfig;
    private final DaoConfig sleepDaoConfig;
    private final DaoConfig sumstepDaoConfig;

    private final StepDao stepDao;
    private final SleepDao sleepDao;
    private final SumstepDao sumstepDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned before its identity scope is set, so the scope belongs to this
        // session's copy and not to the map's shared config.
        stepDaoConfig = daoConfigMap.get(StepDao.class).clone();
        stepDaoConfig.initIdentityScope(type);

        sleepDaoConfig = daoConfigMap.get(SleepDao.class).clone();
        sleepDaoConfig.initIdentityScope(type);

        sumstepDaoConfig = daoConfigMap.get(SumstepDao.class).clone();
        sumstepDaoConfig.initIdentityScope(type);

        stepDao = new StepDao(stepDaoConfig, this);
        sleepDao = new SleepDao(sleepDaoConfig, this);
        sumstepDao = new SumstepDao(sumstepDaoConfig, this);

        // Registering maps each entity class to its DAO so the session's generic calls can find
        // it.
        registerDao(Step.class, stepDao);
        registerDao(Sleep.class, sleepDao);
        registerDao(Sumstep.class, sumstepDao);
    }

    /**
     * Empties the cached entities of all three DAOs, so later reads load fresh objects from the
     * database.
     */
    public void clear() {
        stepDaoConfig.getIdentityScope().clear();
        sleepDaoConfig.getIdentityScope().clear();
        sumstepDaoConfig.getIdentityScope().clear();
    }

    public synchronized StepDao getStepDao() {
        return stepDao;
    }

    public synchronized SleepDao getSleepDao() {
        return sleepDao;
    }

    public synchronized SumstepDao getSumstepDao() {
        return sumstepDao;
    }

}
