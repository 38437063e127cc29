/*
 * Gives the app one shared DBHelper through a lazily created singleton and thin insert, update,
 * raw query and delete wrappers over it. getInstance builds the instance under a class lock, and
 * release closes the helper and clears the instance so the next getInstance builds a fresh one.
 */
package com.calmevel.morecore.store.db.helper;

import android.content.ContentValues;
import android.database.Cursor;

public class DBOperate {
  private DBHelper helper;
  private static DBOperate instance = null;

  private DBOperate() {
    helper = new DBHelper();
  }

  public static DBOperate getInstance() {

    if (instance == null) {
      synchronized(DBOperate.class){
        if (instance == null) {
          instance = new DBOperate();
        }
      }
    }
    return instance;
  }

  public void insert(String table, String nullColumnHack, ContentValues values) {
    helper.getWritableDatabase().insert(table, nullColumnHack, values);
  }

  public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
  }

  /**
   * selectionArgs bind in order to the ? placeholders in sql; the returned Cursor stays open until
   * the caller closes it.
   */
  public Cursor query(String sql, String[] selectionArgs) {
    return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
  }

  public void delete(String table, String whereClause, String[] whereArgs) {
    helper.getWritableDatabase().delete(table, whereClause, whereArgs);
  }

  public void release(){
    helper.close();
    instance = null;
  }
}
