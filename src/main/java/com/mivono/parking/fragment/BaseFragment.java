/*
 * Base class that gives fragments a getUserInfo reading the stored user row.
 */
package com.mivono.parking.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivono.parking.bean.UserInfo;
import com.mivono.parking.dao.UserInfoDao;

import org.xutils.ex.DbException;

public class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/***
	 * 获取到用户的个人信息
	 * @return
	 */
	public UserInfo getUserInfo(){
		// Starts with a blank object, so a DbException yields an empty UserInfo; otherwise the
		// result is whatever findFirst returns, and subclasses compare it with null to decide
		// whether a user is logged in.
		UserInfo info = new UserInfo();
		try {
			info = UserInfoDao.dbManager.findFirst(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}

}
