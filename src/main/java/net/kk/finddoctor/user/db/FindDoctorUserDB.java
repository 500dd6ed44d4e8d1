/*
 * Opens the app's SQLite file through SQLiteOpenHelper with the application context, and creates
 * its one location table when the file is first made.
 */
package net.kk.finddoctor.user.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.kk.finddoctor.user.base.BaseApplication;

/***
 * @category 数据库创建类，关于数据库相关操作，请在此类操作
 */
public class FindDoctorUserDB extends SQLiteOpenHelper {

	/**
	 * onCreate runs only for a new file, so a changed table reaches existing installs only through
	 * onUpgrade once this version is raised.
	 */
	public FindDoctorUserDB() {

		//当前版本号为1，如果出现表结构变化，记住更新版本号
		super(BaseApplication.getInstance(), "finddoctoruser.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		//位置表 
		/**
		 * 位置数据表（用于存储用户查询的位置，方便用户再次使用）
		 * user_id :用户ID
		 * address :详细地址
		 * district :区域地址名
		 * longitude :经度
		 * latitude :纬度
		 */
		db.execSQL("create table location(id integer not null primary key autoincrement,"
				+ "user_id int(4) not null default 0,address varchar(50)not null default '',"
				+ "district varchar(20) not null default '',"
				+ "longitude  varchar(20) not null default '',"
				+ "latitude varchar(20) not null default '' )");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
	}
		
}
