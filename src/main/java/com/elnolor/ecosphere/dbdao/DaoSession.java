/*
 * Builds one session over a SQLiteDatabase holding a DAO for each of UserInfo, OperationLog and
 * TimedTask. For each DAO the constructor takes its config from the supplied map and copies it. It
 * gives the copy an identity scope of the requested type, builds the DAO on that copy and
 * registers it under its entity class. clear() later empties those same per-session scopes, and
 * the getters hand out the DAOs.
 */
package com.elnolor.ecosphere.dbdao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies, kept so that clear() can reach each DAO's identity scope.
     */
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig operationLogDaoConfig;
    private final DaoConfig timedTaskDaoConfig;

    private final UserInfoDao userInfoDao;
    private final OperationLogDao operationLogDao;
    private final TimedTaskDao timedTaskDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class or get returns null and clone throws;
        // cloning keeps the scope set up here out of the shared config.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        operationLogDaoConfig = daoConfigMap.get(OperationLogDao.class).clone();
        operationLogDaoConfig.initIdentityScope(type);

        timedTaskDaoConfig = daoConfigMap.get(TimedTaskDao.class).clone();
        timedTaskDaoConfig.initIdentityScope(type);

        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        operationLogDao = new OperationLogDao(operationLogDaoConfig, this);
        timedTaskDao = new TimedTaskDao(timedTaskDaoConfig, this);

        registerDao(UserInfo.class, userInfoDao);
        registerDao(OperationLog.class, operationLogDao);
        registerDao(TimedTask.class, timedTaskDao);
    }
    
    public void clear() {
        userInfoDaoConfig.getIdentityScope().clear();
        operationLogDaoConfig.getIdentityScope().clear();
        timedTaskDaoConfig.getIdentityScope().clear();
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public OperationLogDao getOperationLogDao() {
        return operationLogDao;
    }

    public TimedTaskDao getTimedTaskDao() {
        return timedTaskDao;
    }

}
