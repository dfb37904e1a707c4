/*
 * Keeps the shopping cart in the local SQLite database rrzp.db, with one row per product id and
 * the count and display fields stored as text. The constructor creates the table if it is absent.
 * Alterdata merges a quantity change into the table, findByPid reads one product's count,
 * getCartProducts copies every row into CartSku objects and deleteAll empties the table.
 */
package ren.rrzp.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ren.rrzp.db.mSQLiteOpenHelper;
import ren.rrzp.domain.CartSku;

/**
 * Cart storage in the SQLite table cartproduct. Each method reopens the writable database and
 * closes it before returning.
 */
public class CartSkuDao {

	private static final String name = "rrzp.db";
	private static final int version = 1;
	private static final String table_name = "cartproduct";
	private mSQLiteOpenHelper OpenHelper;
	private SQLiteDatabase db;
	private ContentValues cv;
	/**
	 * Scratch fields reused by the read methods, so after a call they hold the last row read.
	 */
	private String pid;
	private String count;
	private String pname;
	private String p_pic;
	private String p_price;

	public CartSkuDao(Context context) {
		super();
		this.OpenHelper = new mSQLiteOpenHelper(context, name, version);
		db = OpenHelper.getWritableDatabase();
		// pid is UNIQUE, so each product has at most one row, and Alterdata updates that row
		// instead of inserting another.
		String sql = "CREATE TABLE IF NOT EXISTS cartproduct(pid varchar(20) not null UNIQUE , pname varchar(60) ,p_price varchar(11),p_pic varchar(60),count varchar(11) not null,subtotal varchar(11) );";
		db.execSQL(sql);
		db.close();
	}

	public List<CartSku> getCartProducts() {
		List<CartSku> cartProducts = new ArrayList<CartSku>();
		db = OpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			String sql = "select * from cartproduct;";
			Cursor c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				CartSku cartProduct = new CartSku();
				pid = c.getString(c.getColumnIndex("pid"));
				count = c.getString(c.getColumnIndex("count"));
				pname = c.getString(c.getColumnIndex("pname"));
				p_pic = c.getString(c.getColumnIndex("p_pic"));
				p_price = c.getString(c.getColumnIndex("p_price"));
				Log.i("bbb", count);
				cartProduct.setPid(pid);
				cartProduct.setCount(count);
				cartProduct.setPname(pname);
				cartProduct.setP_pic(p_pic);
				cartProduct.setP_price(p_price);
				cartProducts.add(cartProduct);
			}
			c.close();
		}
		db.close();
		return cartProducts;
	}

	/**
	 * Sets a product's cart quantity: a count of "0" deletes the row, an existing pid has only its
	 * count replaced, and a new pid is inserted with all fields. For example, count "2" for a
	 * stored pid keeps its old name and price, because pname, p_pic and p_price are written only
	 * on insert. It returns true in every case.
	 */
	public boolean Alterdata(String pid, String count, String pname,
			String p_pic, String p_price) {
		db = OpenHelper.getWritableDatabase();
		Log.i("iiiiiiiiiiiiiiid", pid);
		cv = new ContentValues();
		// The comparison is by string, so only the exact text "0" deletes the row; "00" would be
		// stored as a quantity.
		if (count.equals("0")) {
			String whereClause = "pid=?";
			String[] whereArgs = { pid };
			db.delete(table_name, whereClause, whereArgs);
		} else {
			String selection = "pid=?";
			String[] selectionArgs = { pid };
			Cursor cursor = db.query(table_name, null, selection, selectionArgs,
					null, null, null);
			if (cursor.moveToNext()) {
				cv.put("count", count);
				String whereClause = "pid=?";
				String[] whereArgs = { pid };
				db.update(table_name, cv, whereClause, whereArgs);
			} else {
				cv.put("pid", pid);
				cv.put("count", count);
				cv.put("pname", pname);
				cv.put("p_price", p_price);
				cv.put("p_pic", p_pic);
				db.insert(table_name, null, cv);
			}
			cursor.close();
		}
		db.close();
		return true;
	}

	/**
	 * Returns the stored count string for pid, or null when no row matches.
	 */
	public String findByPid(String pid) {
		String s = null;
		db = OpenHelper.getWritableDatabase();
		String selection = "pid=?";
		String[] selectionArgs = { pid };
		Cursor c = this.db.query(table_name, null, selection, selectionArgs,
				null, null, null);
		if (c.moveToNext()) {
			count = c.getString(c.getColumnIndex("count"));
			s = count;
		}
		c.close();
		db.close();
		return s;
	}

	/**
	 * Passing a null where clause deletes every row but keeps the table.
	 */
	public void deleteAll() {
		db = OpenHelper.getWritableDatabase();
		db.delete(table_name, null, null);
		db.close();
	}

}
