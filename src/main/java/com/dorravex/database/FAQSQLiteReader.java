/*
 * Maps rows of the FAQ table to FAQ objects and back, using a database the caller has opened.
 * readRecords fills the list held by ApplicationData and returns that same list; insert, update
 * and delete act on the row whose FAQID matches the object.
 */
package com.dorravex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.data.faq.FAQ;

import java.util.ArrayList;

public class FAQSQLiteReader {


	String tableName="FAQ";
	private ApplicationData appData= ApplicationData.getSharedInstance();

	public ArrayList<FAQ> readRecords(SQLiteDatabase db)
	{
		// The shared list is appended to, not cleared, so callers wanting a fresh read must empty
		// it first.
		ArrayList<FAQ> faqs = ApplicationData.getSharedInstance().getFaqList();

		Cursor IPOCur = db.query(this.tableName, null, null, null, null,
				null, null);

		AppDebugLog.println("Total Records in FAQSQLiteReader : "+ IPOCur.getCount());

		if(IPOCur!=null) {
			while (IPOCur.moveToNext()) {

				FAQ faq = new FAQ();
				faq.setID(IPOCur.getInt(0));
				faq.setQuestion(IPOCur.getString(1));
				faq.setAnswer(IPOCur.getString(2));
				faq.setStatus(IPOCur.getString(3));
				// Index 4 is catId, which exists only after addColumnsToTables has appended it
				// behind the four base columns.
				faq.setCatId(IPOCur.getInt(4));

				faqs.add(faq);
			}
		}
		IPOCur.close();

		return faqs;
	}

	public long insertRecord(SQLiteDatabase db,FAQ faq)
	{
		long id=0;

		ContentValues cv = new ContentValues();
		cv.put("FAQID", faq.getID());
		cv.put("Question", faq.getQuestion());
		cv.put("Answer", faq.getAnswer());
		cv.put("Status", faq.getStatus());
		cv.put("catId", faq.getCatId());

		// Returns the new rowid, or -1 on failure, such as when the FAQID is already taken.
		id= db.insert(tableName, null, cv);
		return id;
	}

	public void updateRecord(SQLiteDatabase db,FAQ faq)
	{
		long id = faq.getID();
		ContentValues cv = new ContentValues();
		cv.put("FAQID", faq.getID());
		cv.put("Question", faq.getQuestion());
		cv.put("Answer", faq.getAnswer());
		cv.put("Status", faq.getStatus());
		cv.put("catId", faq.getCatId());

		// The key is concatenated into the where clause; for FAQID 7 it reads FAQID=7, and when no
		// row matches, nothing changes.
		db.update(tableName, cv, "FAQID="+ id, null);
	}

	public int deleteRecord(SQLiteDatabase db, FAQ fAQ)
	{
		int count;
		// A null argument clears the whole table; otherwise only the row with this FAQID goes. The
		// returned count is the number of rows deleted.
		if(fAQ!=null){
			long id = fAQ.getID();
			count= db.delete(tableName, "FAQID="+ id, null);
		}
		else {
			AppDebugLog.println("Clearing FAQ Table : ");
			count= db.delete(tableName, null, null);
		}

		return count;
	}
}
