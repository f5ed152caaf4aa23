/*
 * Opens the SQLite file through SQLiteOpenHelper and reads categories from it. On first open,
 * onCreate builds the Category table. getCategories runs a select, maps each row into a Category,
 * and closes both the cursor and the database before returning.
 */
package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Utility class that provides access to database operations.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Version 10 is passed to SQLiteOpenHelper. Because onUpgrade has an empty body, opening a
		// file with an older version leaves its tables as they are.
		super(context, "TestReadBackup.db", null, 10);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		final String createCategoryTable = "CREATE TABLE Category(IdCategory INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR," +
				"TypeCategory INTEGER, ParentCategory INTEGER DEFAULT(0), FavCategory INTEGER DEFAULT(0),IconCategory VARCHAR,ColorCategory VARCHAR);";

		db.execSQL(createCategoryTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//categories table

	public ArrayList<Category> getCategories(int plan_type) {
		String selectQuery = "SELECT  * FROM category";
		// -1 selects every category; any other value keeps only the rows whose TypeCategory equals
		// it.
		if (plan_type != -1)
			selectQuery = selectQuery + " WHERE TypeCategory = " + plan_type;
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Category> catlist = new ArrayList<Category>();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// An empty result skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				Category category = new Category();
				category.setId(cursor.getInt(cursor.getColumnIndex("IdCategory")));
				category.setName(cursor.getString(cursor.getColumnIndex("name")));
				category.setParentId(cursor
						.getInt(cursor
								.getColumnIndex("TypeCategory")));
				catlist.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return catlist;
	}
}
