/*
 * Wraps a two-table SQLite database with query, insert, update and delete helpers that take a
 * table name and matching arrays of column names and values. Each helper opens the database
 * through SQLiteOpenHelper and runs inside a transaction. The transaction is marked successful
 * only when no exception occurs, and failures are logged instead of rethrown. A single key with a
 * single value is bound as an argument in query and delete. Other conditions become literal WHERE
 * text from buildWhereClause, with quotes doubled by escapeValue.
 */
package com.talletia.fullshare.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.fullshare.common.log.AppLogger;

public class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context context)
    {
    	// Database file name and schema version 1; onUpgrade is empty, so raising the version
    	// leaves the existing tables as they are.
    	super(context, "zMediaServer.db", null, 1);
    }
    
    /**
     * key must already be a whole condition, e.g. table t with " a = 'x'" gives "delete from t
     * where  a = 'x'".
     */
    private String buildDeleteSql(String tableName,String key){
        StringBuffer buf = new StringBuffer("delete from ");
        buf.append(tableName + " where ");
        buf.append(key);
        return buf.toString();
    }
    
    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeValue(String value){
        // For example, O'Neil becomes O''Neil, so the value stays inside one quoted literal; null
        // passes through and is then concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * With one key, that key is tested against each of the first length values, joined by or: keys
     * {a}, values {x,y} gives " a = 'x' or a = 'y'". With several keys, key j pairs with value j,
     * joined by and: keys {a,b}, values {x,y} gives " a = 'x' and b = 'y'". length must not exceed
     * either array indexed.
     */
    private String buildWhereClause(String keys[],String values[],int length){
        StringBuffer buf = new StringBuffer(" ");
        if(keys.length == 1){
            for(int i = 0;i < length;i++){
                buf.append(keys[0]+" = \'"+escapeValue(values[i])+"\'");
                if(i < length - 1){
                    buf.append(" or ");
                }
            }
        }else{
            for(int j = 0;j < length;j++){
                buf.append(keys[j]+" = \'"+escapeValue(values[j])+"\'");
                if(j < length - 1){
                    buf.append(" and ");
                }
            }
        }
        return buf.toString();
    }
    
    /**
     * 查询数据
     * @param tableName 表名
     * @param keys 字段名
     * @param values 查询条件字段值
     * @param columns 查询字段
     * @param orderBy 排序条件
     * @return Cursor 查询结果
     */
    public Cursor query(String tableName, String keys[], String values[],
            String[] columns, String orderBy){
        // Stays null when the query throws, so callers receive null instead of a cursor.
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try{
            // Null keys select every row, and values is not read.
            if(keys == null){
                cursor = db.query(tableName, columns, null, null, null,null, orderBy);
            }else if(keys.length == 1){
                if(values.length == 1)
                    cursor = db.query(tableName, columns,keys[0]+"= ?",values, null, null, orderBy);
                else
                    cursor = db.query(tableName, columns,buildWhereClause(keys,values,values.length), null, null, null, orderBy);
            }else{
                cursor = db.query(tableName, columns,buildWhereClause(keys,values,keys.length), null, null, null, orderBy);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            AppLogger.logError(tableName + "Query Error!"+":"+e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        return cursor;
    }
    
    /**
     * 关闭数据库
     */
    public void closeDatabase(){
        // Closes any database this helper opened; a failure is only logged.
        try{
            this.close();
        }catch(Exception e){
            AppLogger.logError("closeDatabase fail");
        }
        
    }
    
    /**
     * 插入一条新数据
     * @param tableName 表名
     * @param contentValues 需要插入表的值
     */
    public void insert(String tableName, ContentValues contentValues){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // The row id returned by insert is not read.
            db.insert(tableName, null, contentValues);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            AppLogger.logError(tableName + "Insert Error!" + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * 更新数据
     * @param tableName 表名
     * @param contentValues 需更新值
     * @param keys 更新条件字段
     * @param values 更新条件字段值
     */
    public  void update(String tableName,ContentValues contentValues,String keys[],String [] values){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // Null keys apply contentValues to every row of the table.
            if(keys == null){
                db.update(tableName, contentValues,null, null);
            }else if(keys.length == 1){
                // Unlike query and delete, the single-value case here is written as an escaped
                // quoted literal rather than a bound argument.
                if(values.length == 1)
                    db.update(tableName, contentValues,keys[0]+"='"+escapeValue(values[0])+"'" , null);
                else
                    db.update(tableName, contentValues,buildWhereClause(keys,values,values.length), null);
            }else{
                db.update(tableName, contentValues,buildWhereClause(keys,values,keys.length), null);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            AppLogger.logError(tableName + "Query Error!"+e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * 删除数据
     * @param tableName 表名
     * @param keys 删除条件字段
     * @param values 删除条件与字段值
     */
    public void delete(String tableName,String keys[],String [] values){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            // Null keys remove every row of the table.
            if(keys == null){
                db.delete(tableName, null, null);
            }else if(keys.length == 1){
                if(values.length == 1)
                    db.delete(tableName, keys[0]+" = ?", values);
                else
                    db.execSQL(buildDeleteSql(tableName,buildWhereClause(keys,values,values.length)));
            }else{
                db.execSQL(buildDeleteSql(tableName,buildWhereClause(keys,values,keys.length)));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            AppLogger.logError(tableName + "Delete Error!");
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Both create statements share one transaction, so if either fails, neither table is kept,
        // and the error is only logged.
        db.beginTransaction();
        try
        {
            db.execSQL("create table if not exists table_dms_settings(autoStart Integer,dmsServerName text,shareMusic Integer,shareVideo Integer,shareImage Integer)");
            db.execSQL("create table if not exists table_dms_scanpath(scanPath text,scanName text)");
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            AppLogger.logError("create tables failed!");
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){}
}
