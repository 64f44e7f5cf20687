/*
 * Wraps the message table in SQL statements. Each method gets the database from the process-wide
 * helper and runs one parameterised statement. Reads copy the cursor's id, title, content and
 * status into MessageEntity objects. Status 1 marks a message as new: getNewMessageCount counts
 * those rows and setStatus0 clears them.
 */
package com.elnolor.ecosphere.dbutil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MessageService {
	
	/**
	 * Shared helper from getDbInstance. Every method asks it for the database again rather than
	 * keeping a handle in this class.
	 */
	private MySQLiteOpenHelper msqlOpenHelper;

	public MessageService(Context context) {
		msqlOpenHelper = MySQLiteOpenHelper.getDbInstance(context);
	}
	
	/** 
	 * 添加 
	 * @param message 消息实体
	 */
	public void add(MessageEntity message){
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		String sql = "insert into message(id, title, content, status) values(?,?,?,?)";
		// The id is bound like the other columns. A null id lets SQLite assign the next integer
		// primary key, while an id already in the table makes execSQL throw SQLException.
		db.execSQL(sql, new Object[] { message.getId(), message.getTitle(), message.getContent(), message.getStatus() });
	}
	
	/** 
	 * 删除 
	 * @param id 消息id
	 */
	public void delete(Integer id){
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		String sql = "delete from message where Id=?";
		db.execSQL(sql, new Object[] { id });
	}
	
	/** 
	 * 修改
	 * @param message 新的消息实体
	 * @param id 原来的消息id， 把相应id的记录改掉
	 */
	public void update(MessageEntity message , Integer id){
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		String sql = "update message set title=?,content=?,status=? where id=?";
		// The id parameter, not the entity's own id, picks the row, so the entity's id is never
		// written. When no row matches, the table is left unchanged.
		db.execSQL(sql, new Object[] { message.getTitle(), message.getContent(),message.getStatus(), id });
	}
	
	
	/** 
	 * 查找消息
	 * @param id 消息id
	 */
	public MessageEntity find(Integer id){
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		String sql = "select id,title,content,status from message where id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id)});
		MessageEntity messageEntity = null;
		// At most one row can match the primary key, and with none the method returns null. The
		// integer id is read back as text through getString.
		if(cursor.moveToNext()){
			messageEntity = new MessageEntity();
			messageEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
			messageEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			messageEntity.setContent(cursor.getString(cursor.getColumnIndex("content")));
			messageEntity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		}
		cursor.close();
		return messageEntity;
	}
	
	/** 
	 * 统计未读新消息数量
	 */
	public int getNewMessageCount(){
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		String sql = "select count(*) from message where status=?";
		Cursor cursor = db.rawQuery(sql, new String[] {"1"});
		
		// count(*) always yields exactly one row, so moveToFirst cannot miss, and an empty table
		// gives 0.
		cursor.moveToFirst();
		int countInteger = cursor.getInt(0);
		cursor.close();
		return countInteger;
	}	
	
	/** 
	 * 未读消息全部变为已读
	 */
	public void setStatus0(){
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		String sql = "update message set status=0";
		db.execSQL(sql);
	}	
	
	/** 
	 * 加载指定位置消息
	 * @param startPosition  开始位置    
	 * @param count     加载几条数据
	 */
	public List<MessageEntity> getScrollData(int startPosition, int count){
		List<MessageEntity> messages = new ArrayList<MessageEntity>();
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		// LIMIT offset,count: startPosition 20 and count 10 return the 21st to 30th rows counted
		// from the highest id. A short tail gives a smaller or empty list.
		String sql = "select * from message order by id desc limit ?,?"; //按主键id降序排
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(startPosition), String.valueOf(count) });
		while(cursor.moveToNext()){
			MessageEntity messageEntity = new MessageEntity();
			messageEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
			messageEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			messageEntity.setContent(cursor.getString(cursor.getColumnIndex("content")));
			messageEntity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			messages.add(messageEntity);
		}
		cursor.close();
		return messages;
	}
	
	
	/** 
	 * 消息全部删除
	 */
	public void deleteAll(){
		SQLiteDatabase db = msqlOpenHelper.getReadableDatabase();
		
		String sql = "delete from message";
		db.execSQL(sql);
	}
}
