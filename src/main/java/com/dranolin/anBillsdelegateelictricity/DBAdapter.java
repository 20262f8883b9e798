/*
 * Stores data in a SQLite file that it opens directly by path, read-write; the helper's own
 * onCreate and onUpgrade do nothing. open() keeps one connection in the db field and reuses it
 * while it stays open, and every method goes through it. tblUserInfo holds one user row with ID 1,
 * and GetLocalUserInfo creates that table on demand, seeded with a blank row. tblCurrenciesPrices
 * is cleared by DeleteOldData and filled one row at a time by InsertData, which never creates that
 * table.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {
    /**
     * Holds the last SQL text built by any method.
     */
    String sql;
    /**
     * Empty means that open() falls back to MainActivity.DBPath the first time it runs.
     */
    String dbPath = "";
    /**
     * These three fields are filled by GetLocalUserInfo, and set to empty strings when no row is
     * found.
     */
    public String userName = "";
    public String phoneNo = "";
    public String pass = "";
    SQLiteDatabase db;
    final Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DBAdapter(Context ctx) {
        super(ctx, "dbtransfer.db", null, 1);
        this.context = ctx;
    }

    public DBAdapter(Context ctx, String dbPath) {
        super(ctx, "dbtransfer.db", null, 1);
        this.context = ctx;
        this.dbPath = dbPath;
    }

    /**
     * Opens the given path read-write and returns it without storing it in db, so the caller must
     * close it.
     */
    public SQLiteDatabase open(String fullDBPath) {

        return SQLiteDatabase.openDatabase(fullDBPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    public SQLiteDatabase open() {
        // One connection serves every step; a new one each time would leave the old ones open.
        if (db != null && db.isOpen())
            return db;
        try {
            // This compares references: the field starts as the interned "" literal, so the
            // fallback applies when no path was passed to the constructor.
            if (dbPath == "")
                dbPath = MainActivity.DBPath;
        } catch (Exception e) {
        }
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Deletes every row and then inserts ID 1, so the table holds at most one user. An insert
     * result of 0 or -1 throws, and every error is rethrown with a local-save prefix.
     */
    public void InsertUserInfo(String uName, String phone, String password) throws Exception{
        try{
            db = open();
            db.delete("tblUserInfo",null,null);
            ContentValues ins = new ContentValues();
            ins.put("ID",1);
            ins.put("userName",uName);
            ins.put("phoneNo",phone);
            ins.put("pass",password);
            if(db.insert("tblUserInfo",null,ins)<=0)
            {
                throw new Exception("حدث خطـأ عند عملية حفظ بيانات المستخدم المحلية");
            }
        }catch (Exception e) {
            throw new Exception("خطـأ عند عملية حفظ البيانات المحلية\n" + e.getMessage());
        }
    }
    /**
     * Makes sure the table exists, then reads row ID 1 into the public fields. A missing row
     * clears them, and any error is rethrown with a prefix.
     */
    public void GetLocalUserInfo() throws Exception {
        try {
            CheckTableUserInfo();
            sql = "select userName,phoneNo,pass from tblUserInfo where ID=1";
            db = open();
            Cursor c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                userName = c.getString(0);
                phoneNo = c.getString(1);
                pass = c.getString(2);
            }else{
                userName = "";
                phoneNo ="";
                pass = "";
            }
            if (c != null)
                c.close();

        } catch (Exception e) {
            throw new Exception("حدث خطـأ غير متوقع عند عملية جلب بيانات المستخدم المحلية\n" + e.getMessage());
        }
    }

    /**
     * Creates the table and seeds a blank user through InsertUserInfo, so the next read finds row
     * ID 1.
     */
    private void CheckTableUserInfo() throws Exception {
        try {
            sql = "";
            db = open();
            if (!tableExists("tblUserInfo")) {
                sql = "CREATE TABLE `tblUserInfo` (" +
                        " `ID` INTEGER," +
                        " `userName` TEXT," +
                        "`phoneNo` TEXT," +
                        "`pass` TEXT)";
                db.execSQL(sql);
                InsertUserInfo("","","");
            }
        }catch (Exception e){
            throw new Exception("حدث خطـأ غير متوقع عند عملية فحص البيانات المحلية\n" + e.getMessage());
        }
    }

    /**
     * Checks sqlite_master for the name; any exception counts as false.
     */
    private boolean tableExists(String tableName) {
        try {
            db = open();
            sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Empties the table. It returns true only when at least one row was deleted, so an empty table
     * gives false.
     */
    public boolean DeleteOldData() {

        db = open();
        return db.delete("tblCurrenciesPrices", null, null) > 0;

    }

    /**
     * Puts each argument into the column of the same name and returns the new row ID, or -1 when
     * the insert fails.
     */
    public long InsertData(long ID,
                           long RowVersion,
                           long SourceCurrencyID,
                           String SourceCurName,
                           long TargetCurrencyID,
                           String TargetCurName,
                           double ExchangePrice,
                           double MinPrice,
                           double MaxPrice,
                           double BuyPrice,
                           double MinBuyPrice,
                           double MaxBuyPrice,
                           double SellPrice,
                           double MinSellPrice,
                           double MaxSellPrice,
                           String Notes,
                           String EnterTime,
                           String LastUpdate,
                           int UpdateCount) {
        db = open();
        ContentValues ins = new ContentValues();
        ins.put("ID", ID);
        ins.put("RowVersion", RowVersion);
        ins.put("SourceCurrencyID", SourceCurrencyID);
        ins.put("SourceCurName", SourceCurName);
        ins.put("TargetCurrencyID", TargetCurrencyID);
        ins.put("TargetCurName", TargetCurName);
        ins.put("ExchangePrice", ExchangePrice);
        ins.put("MinPrice", MinPrice);
        ins.put("MaxPrice", MaxPrice);
        ins.put("BuyPrice", BuyPrice);
        ins.put("MinBuyPrice", MinBuyPrice);
        ins.put("MaxBuyPrice", MaxBuyPrice);
        ins.put("SellPrice", SellPrice);
        ins.put("MinSellPrice", MinSellPrice);
        ins.put("MaxSellPrice", MaxSellPrice);
        ins.put("Notes", Notes);
        ins.put("EnterTime", EnterTime);
        ins.put("LastUpdate", LastUpdate);
        ins.put("UpdateCount", UpdateCount);
        return db.insert("tblCurrenciesPrices", null, ins);
    }
}
