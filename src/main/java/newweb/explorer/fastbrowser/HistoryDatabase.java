/*
 * Stores visited pages in one SQLite table, history, with an integer key that grows with each
 * insert, so ordering by id DESC lists the newest visits first. Nothing here removes duplicates:
 * each insert adds a row, and deleting an address removes every row that has it. close also lowers
 * the open flag, which callers check before reusing the helper.
 */
package newweb.explorer.fastbrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabase extends SQLiteOpenHelper {

	// Set false by close(); BrowserActivity then makes a new helper instead of reusing this one.
	private volatile boolean open = true;

	public HistoryDatabase(Context context) {
		super(context, "historyManager", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes id the rowid alias, so an insert without an id gets one above
		// the current largest.
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, url TEXT, title TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addHistoryItem(Bookmark item) {
		ContentValues values = new ContentValues();
		values.put("url", item.getUrl());
		values.put("title", item.getTitle());
		getWritableDatabase().insert("history", null, values);
	}

	public void deleteHistoryItem(String url) {
		// The address is bound as an argument, so quotes in it, such as an apostrophe, need no
		// escaping.
		getWritableDatabase().delete("history", "url = ?", new String[] { url });
	}

	/** All visited pages, newest first. */
	List<Bookmark> getHistoryItems() {
		List<Bookmark> items = new ArrayList<Bookmark>();
		Cursor cursor = getReadableDatabase().query("history",
				new String[] { "url", "title" }, null, null, null, null, "id DESC");
		while (cursor.moveToNext())
			items.add(new Bookmark(cursor.getString(0), cursor.getString(1)));
		cursor.close();
		return items;
	}

	public boolean isDatabaseOpen() {
		return open;
	}

	@Override
	public synchronized void close() {
		// Lowered before the helper closes, so a check that runs at the same time already sees the
		// database as closed.
		open = false;
		super.close();
	}
}
