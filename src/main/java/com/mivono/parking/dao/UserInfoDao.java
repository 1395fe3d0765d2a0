/*
 * Wraps one xUtils SQLite file in the app's files directory that stores the logged-in user as a
 * UserInfo table. initDatabase must run before any other method, because they all use the static
 * dbManager it opens from the lazily built config. Callers keep a single row by calling delete
 * before insertUserInfo.
 */
package com.mivono.parking.dao;

import com.google.gson.Gson;
import com.mivono.parking.activitys.BaseApplication;
import com.mivono.parking.bean.UserInfo;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class UserInfoDao {
	public static DbManager.DaoConfig daoConfig;
	public static DbManager dbManager;
	/**
	 * 获取用户的具体信息
	 */
	public static UserInfo getUserInfo() {
		UserInfo info = null;
		try {
			// Returns the first stored row; on any exception it returns a blank UserInfo, so a
			// failed read never surfaces as an exception.
			info = dbManager.findFirst(UserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			info = new UserInfo();
		}
		return info;
	}

	public static void initDatabase() {
		// Guarded so that repeated calls reuse the one open manager.
		if (dbManager == null) {
			daoConfig = getDaoConfig();
			dbManager = x.getDb(daoConfig);
		}
	}

	/**
	 * 设置数据库的配置
	 */
	public static DbManager.DaoConfig getDaoConfig() {
		File dir = BaseApplication.getInstance().getFilesDir();
		if (daoConfig == null) {
			daoConfig = new DbManager.DaoConfig()
					.setDbName("mivono.db")
					.setDbDir(dir)
					.setDbVersion(1)
					.setAllowTransaction(true)
					// 设置事务 ， 大量插入数据时可提高插入速度
					.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbManager db, int oldVersion,int newVersion) {
						}
					});
		}
		return daoConfig;
	}

	/**
	 * 插入userInfo到数据库中
	 * @param content
	 */
	public static void insertUserInfo(String content) {
		Gson gson = new Gson();
		UserInfo info;
		try {
			// Renames every "id" key in the text, nested ones too, so the server's id lands in the
			// userId field; e.g. {"id":7} becomes {"userId":7}.
			content = content.replace("\"id\"", "\"userId\"");
			info = gson.fromJson(content, UserInfo.class);
			dbManager.save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 插入userInfo到数据库中
	 * @param info
	 */
	public static void insertUserInfo(UserInfo info) {
		try {
			dbManager.save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 清空UserInfo表
	 */
	public static void delete(){
		try {
			dbManager.delete(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
