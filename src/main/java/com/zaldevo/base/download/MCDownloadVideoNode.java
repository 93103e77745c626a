/*
 * Keeps one download section and mirrors it to a row of the download table. The Cursor constructor
 * reads a row, and updateVideoNodeInDB writes every field back, updating the row with the same
 * sectionId or inserting a new one. fileSize and downloadSize, inherited from MCDownloadNode,
 * drive isDownloadOver and getDownloadProgress, so a size of -1 or 0 means the total is still
 * unknown.
 */
package com.zaldevo.base.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.imooc.logic.db.DBCommon.DownloadColumns;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * 下载的一个小节，对应下载表的一行。视频小节下载一个文件或分段视频；电子课件下载教案、图片（加入队列前已下好）和视频，
 * 只有父节点列在下载列表中
 */
public class MCDownloadVideoNode extends MCDownloadNode {
	// 下载服务中任务的id
	public String taskId;
	/**
	 * Stored by its enum name, so a null type makes updateVideoNodeInDB throw, and a name in the
	 * table that the enum lacks makes the Cursor constructor throw.
	 */
	public MCDownloadNodeType nodeType;
	// 电子课件的类型，如video_image
	public String filePicName;
	public String downloadUrl;
	// 下载到的本地路径
	public String filename;

	private String sectionId;
	private String courseId;
	private String courseName;
	private String courseImageUrl;
	private String sectionName;
	private int chapter_seq;
	private int section_seq;
	private boolean parent;
	// 电子课件本地教案的路径
	private String wareXmlPath;
	// 电子课件对应的小节id（sectionId去掉"SFP"）
	private String resourceSection;

	public MCDownloadVideoNode() {
		// Starts with an unknown total, so isDownloadOver stays false and progress reads 0 until a
		// size is set.
		fileSize = -1;
	}

	/**
	 * 从下载表的一行读出
	 */
	public MCDownloadVideoNode(Cursor cursor) {
		// getColumnIndex returns -1 for a column the cursor lacks, so the query must select every
		// DownloadColumns column and the cursor must already sit on a row.
		sectionId = cursor.getString(cursor.getColumnIndex(DownloadColumns.SECTION_ID));
		courseId = cursor.getString(cursor.getColumnIndex(DownloadColumns.COURSE_ID));
		courseName = cursor.getString(cursor.getColumnIndex(DownloadColumns.COURSE_NAME));
		courseImageUrl = cursor.getString(cursor.getColumnIndex(DownloadColumns.COURSE_IMAGE_URL));
		sectionName = cursor.getString(cursor.getColumnIndex(DownloadColumns.SECTION_NAME));
		chapter_seq = cursor.getInt(cursor.getColumnIndex(DownloadColumns.CHAPTER_SEQ));
		section_seq = cursor.getInt(cursor.getColumnIndex(DownloadColumns.SECTION_SEQ));
		nodeType = MCDownloadNodeType.valueOf(cursor.getString(cursor.getColumnIndex(DownloadColumns.NODE_TYPE)));
		// Stored as 1 for true; any other number reads as false.
		parent = cursor.getInt(cursor.getColumnIndex(DownloadColumns.IS_PARENT)) == 1;
		taskId = cursor.getString(cursor.getColumnIndex(DownloadColumns.TASK_ID));
		downloadUrl = cursor.getString(cursor.getColumnIndex(DownloadColumns.DOWNLOAD_URL));
		filename = cursor.getString(cursor.getColumnIndex(DownloadColumns.FILENAME));
		filePicName = cursor.getString(cursor.getColumnIndex(DownloadColumns.FILE_PIC_NAME));
		// Sizes come back as they were saved, so a node saved with -1 keeps an unknown total.
		fileSize = cursor.getLong(cursor.getColumnIndex(DownloadColumns.FILE_SIZE));
		downloadSize = cursor.getLong(cursor.getColumnIndex(DownloadColumns.DOWNLOAD_SIZE));
		wareXmlPath = cursor.getString(cursor.getColumnIndex(DownloadColumns.XML_PATH));
		resourceSection = cursor.getString(cursor.getColumnIndex(DownloadColumns.RESOURCE_SECTION));
	}

	/**
	 * 把节点写入下载表：已有该sectionId的行时更新它，否则插入
	 */
	public void updateVideoNodeInDB() {
		// Every field is written, so a partly filled node overwrites the stored values with null
		// or 0 for the ones it lacks.
		ContentValues values = new ContentValues();
		values.put(DownloadColumns.SECTION_ID, sectionId);
		values.put(DownloadColumns.COURSE_ID, courseId);
		values.put(DownloadColumns.COURSE_NAME, courseName);
		values.put(DownloadColumns.COURSE_IMAGE_URL, courseImageUrl);
		values.put(DownloadColumns.SECTION_NAME, sectionName);
		values.put(DownloadColumns.CHAPTER_SEQ, chapter_seq);
		values.put(DownloadColumns.SECTION_SEQ, section_seq);
		values.put(DownloadColumns.NODE_TYPE, nodeType.name());
		values.put(DownloadColumns.IS_PARENT, parent ? 1 : 0);
		values.put(DownloadColumns.TASK_ID, taskId);
		values.put(DownloadColumns.DOWNLOAD_URL, downloadUrl);
		values.put(DownloadColumns.FILENAME, filename);
		values.put(DownloadColumns.FILE_PIC_NAME, filePicName);
		values.put(DownloadColumns.FILE_SIZE, fileSize);
		values.put(DownloadColumns.DOWNLOAD_SIZE, downloadSize);
		values.put(DownloadColumns.XML_PATH, wareXmlPath);
		values.put(DownloadColumns.RESOURCE_SECTION, resourceSection);
		ContentResolver resolver = MoocApplication.getInstance().getContentResolver();
		// update returns the number of rows changed, and zero means no row has this sectionId yet;
		// sectionId is unique in the table, so at most one row matches.
		if (resolver.update(DownloadColumns.CONTENT_URI_DOWNLOADINFO, values, DownloadColumns.SECTION_ID + "=?",
				new String[] { sectionId }) == 0) {
			// Insert runs only when nothing matched, which keeps one row per section.
			resolver.insert(DownloadColumns.CONTENT_URI_DOWNLOADINFO, values);
		}
	}

	public boolean isDownloadOver() {
		// Needs a known positive total; with fileSize 1000 it is over once downloadSize reaches
		// 1000 or more.
		return fileSize > 0 && downloadSize >= fileSize;
	}

	/**
	 * 下载百分比，总大小未知时为0
	 */
	public int getDownloadProgress() {
		// Multiplies before dividing so the integer math keeps the fraction: 250 of 1000 bytes
		// gives 250*100/1000 = 25. A downloadSize past fileSize gives more than 100.
		return fileSize > 0 ? (int) (downloadSize * 100 / fileSize) : 0;
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseImageUrl() {
		return courseImageUrl;
	}

	public void setCourseImageUrl(String courseImageUrl) {
		this.courseImageUrl = courseImageUrl;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getFilename() {
		return filename;
	}

	public int getChapter_seq() {
		return chapter_seq;
	}

	public void setChapter_seq(int chapter_seq) {
		this.chapter_seq = chapter_seq;
	}

	public int getSection_seq() {
		return section_seq;
	}

	public void setSection_seq(int section_seq) {
		this.section_seq = section_seq;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getWareXmlPath() {
		return wareXmlPath;
	}

	public void setWareXmlPath(String wareXmlPath) {
		this.wareXmlPath = wareXmlPath;
	}

	public String getResourceSection() {
		return resourceSection;
	}

	public void setResourceSection(String resourceSection) {
		this.resourceSection = resourceSection;
	}
}
