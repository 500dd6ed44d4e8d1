package net.kk.finddoctor.user.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.kk.finddoctor.user.bean.LocationItem;

/**
 * 位置操作实现类，包括删除、添加、查询数据操作
 */
public class LocationHelper {
    /**
     * One lazily created instance owns the single FindDoctorUserDB helper used by all location
     * operations.
     */
    private static LocationHelper mInstance;
    //关于位置表操作的数据Helper类，所有的位置数据表相关操作都在此类中进行
    private FindDoctorUserDB findDoctorDb;
    //表名
    private final static String TABLE = "location";

    private LocationHelper() {
        findDoctorDb = new FindDoctorUserDB();
    }

    public static LocationHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LocationHelper();
        }
        return mInstance;
    }

    /**
     * @param user_id   用户的ID
     * @param district  位置行政区域或名称
     * @param address   位置的详细地址
     * @param longitude 位置的经度
     * @param latitude  位置的纬度
     * @return
     * @category 插入一条位置记录
     */
    public synchronized long insertLocation(int user_id, String district, String address, String longitude, String latitude) {

        // Each method opens the database and closes it before returning, so no connection is held
        // between calls. synchronized keeps one open/close pair on this instance from overlapping
        // another.
        SQLiteDatabase db = findDoctorDb.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("user_id", user_id);
        cv.put("district", district);
        cv.put("address", address);
        // A null coordinate goes in as SQL NULL, which the not-null column refuses, so no row
        // without a place is stored.
        cv.put("longitude", longitude);
        cv.put("latitude", latitude);
        // Returns the new row id, or -1 when the row could not be inserted.
        long id = db.insert(TABLE, null, cv);
        db.close();
        return id;
    }

    /**
     * @param user_id 用户的ID
     * @return int
     * @category 当前用户的位置记录全部删除
     */
    public synchronized int delAllLocation(int user_id) {
        SQLiteDatabase db = findDoctorDb.getWritableDatabase();
        // Returns the number of rows removed, or 0 when the user has no stored locations.
        int count = db.delete(TABLE, "user_id=?", new String[]{user_id + ""});
        db.close();
        return count;
    }

    /**
     * @param user_id 用户的ID
     * @param address 位置的详细地址
     * @return int
     * @category根据用户ID和地址去删除一条位置记录
     */
    public synchronized int delLocation(int user_id, String address) {
        SQLiteDatabase db = findDoctorDb.getWritableDatabase();
        // A row is removed only when both the user id and the exact address text match; every
        // duplicate with that address goes.
        int count = db.delete(TABLE, "user_id=? and address=?", new String[]{user_id + "", address});
        db.close();
        return count;
    }

    /**
     * @param user_id 用户的ID
     * @param address 位置的详细地址
     * @return boolean
     * @category根据用户Id去查询库中是否已经存在查询过的位置，有则不插入，返回true
     */
    public synchronized boolean queryLocationIsExist(int user_id, String address) {
        // A null or empty address is reported as existing, so a caller that inserts only on false
        // never stores a blank address.
        if (address == null || address.equals("")) {
            return true;
        }
        boolean exists = false;
        SQLiteDatabase db = findDoctorDb.getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, "user_id=? and address=?", new String[]{user_id + "", address}, null, null, null);
        // True as soon as at least one row matches.
        while (cursor.moveToNext()) {
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * @param user_id 用户的ID
     * @return 当前用户的位置记录全部查询
     */
    public synchronized ArrayList<LocationItem> queryLocation(int user_id) {
        SQLiteDatabase db = findDoctorDb.getReadableDatabase();
        ArrayList<LocationItem> arrayLists = new ArrayList<LocationItem>();
        //查询当前用户的全部位置记录，按id倒序
        Cursor cursor = db.query(TABLE, null, "user_id=?", new String[]{user_id + ""}, null, null, "id desc");
        // Rows come newest first because id autoincrements. Each stored coordinate must be numeric
        // text; an empty default would make Double.parseDouble throw NumberFormatException.
        while (cursor.moveToNext()) {
            //当前cursor指示的详细地址
            String address = cursor.getString(cursor.getColumnIndex("address"));
            //当前cursor指示的区域名
            String district = cursor.getString(cursor.getColumnIndex("district"));
            //当前cursor指示的经度
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            //当前cursor指示的纬度
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            //数据封装成对象进行返回
            LocationItem item = new LocationItem(address, district, Double.parseDouble(longitude), Double.parseDouble(latitude));
            arrayLists.add(item);

        }
        cursor.close();

        db.close();

        return arrayLists;
    }
}
