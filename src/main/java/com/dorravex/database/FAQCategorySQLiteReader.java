/*
 * Maps rows of the FAQCategory table to FAQCategory objects and back, on a database the caller has
 * already opened. readRecords appends rows to the list held by ApplicationData, while insert,
 * update and delete act on the row whose id matches the object.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.faq.FAQCategory;

import java.util.ArrayList;

public class FAQCategorySQLiteReader {

	String tableName="FAQCategory";
	private ApplicationData appData= ApplicationData.getSharedInstance();

	public void readRecords(SQLiteDatabase db)
	{
		// Rows are appended to the shared list without clearing it, so a second call without
		// emptying the list adds each row again.
		ArrayList<FAQCategory> faqCategories = ApplicationData.getSharedInstance().getFaqCategories();

		Cursor IPOCur = db.query(this.tableName, null, null, null, null,
				null, null);

		AppDebugLog.println("Total Records in FAQCategorySQLiteReader : "+ IPOCur.getCount());

		if(IPOCur!=null) {
			while (IPOCur.moveToNext()) {

				FAQCategory faqCategory = new FAQCategory();
				// Columns are read by position, relying on the id, title order created by
				// DataBaseHelper.
				faqCategory.setId(IPOCur.getInt(0));
				faqCategory.setTitle(IPOCur.getString(1));

				faqCategories.add(faqCategory);
			}
		}
		IPOCur.close();
	}

	public long insertRecord(SQLiteDatabase db,FAQCategory faqCategory)
	{
		long id=0;

		ContentValues cv = new ContentValues();
		cv.put("id", faqCategory.getId());
		cv.put("title", faqCategory.getTitle());

		// Returns the new rowid, or -1 if the insert fails, such as when the id is already taken.
		id= db.insert(tableName, null, cv);
		return id;
	}

	public void updateRecord(SQLiteDatabase db,FAQCategory faqCategory)
	{
		long id = faqCategory.getId();
		ContentValues cv = new ContentValues();
		cv.put("id", faqCategory.getId());
		cv.put("title", faqCategory.getTitle());

		db.update(tableName, cv, "id="+ id, null);
	}

	public int deleteRecord(SQLiteDatabase db, FAQCategory fAQCategory)
	{
		int count;
		// A null argument clears every row; otherwise only the matching id is removed. The count
		// of deleted rows is returned either way.
		if(fAQCategory!=null){
			long id = fAQCategory.getId();
			count= db.delete(tableName, "id="+ id, null);
		}
		else {
			AppDebugLog.println("Clearing FAQCategory Table : ");
			count= db.delete(tableName, null, null);
		}

		return count;
	}
}
