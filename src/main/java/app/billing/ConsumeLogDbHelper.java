/*
 * Opens the local SQLite database "CLogDB" at schema version 2 and defines its one table,
 * consumelog. The table has text columns for order and product ids, item, purchase, token and
 * signature data, plus integer code and state columns and price and currency columns.
 */
package app.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ConsumeLogDbHelper extends SQLiteOpenHelper {
    public ConsumeLogDbHelper(Context context) {
        super(context, "CLogDB", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The create runs in a transaction; endTransaction in finally rolls it back unless
        // setTransactionSuccessful was reached.
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("create table consumelog(_id  integer primary key autoincrement not null, " +
                    "orderid text, productid text, itemdetail text, itempurchase text, ptoken text, signature text, " +
                    "rescode integer, rstate integer, pricemicro long, currency text, pstate integer, xtmills integer" +
                    ");");
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.beginTransaction();
        try {
            // Any version change drops the table and rebuilds it empty, so all stored rows are
            // lost. Because drop and create share one transaction, a failed create also undoes the
            // drop.
            sqLiteDatabase.execSQL("drop table consumelog;");
            sqLiteDatabase.execSQL("create table consumelog(_id  integer primary key autoincrement not null, " +
                    "orderid text, productid text, itemdetail text, itempurchase text, ptoken text, signature text, " +
                    "rescode integer, rstate integer, pricemicro long, currency text, pstate integer, xtmills integer" +
                    ");");
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
