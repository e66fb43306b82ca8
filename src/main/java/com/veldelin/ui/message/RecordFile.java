/*
 * A plain holder for four text fields describing one recording: file name, formatted size,
 * duration and path. SoundMeter fills it through the no-argument constructor and the setters. The
 * values arrive already formatted, such as ".500K" for the size and "2.0S" for the duration.
 */
package com.veldelin.ui.message;

public class RecordFile {
	String fileName;  //文件名
	String fileSize;  //文件大小
	String fileTimeLenght;  //文件时长
	String filePosition;  //文件位置
	/**
	 * Leaves every field null until a setter is called, so toString prints "null" for any field
	 * that was never set.
	 */
	public RecordFile(){
		
	}
	
	public RecordFile(String fileName, String fileSize, String fileTimeLenght, String filePosition) {
		super();
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileTimeLenght = fileTimeLenght;
		this.filePosition = filePosition;
	}
	
	@Override
	public String toString() {
		// Each field is printed as stored, with no unit conversion, for example "RecordFile
		// [fileName=a.amr, fileSize=2.000K, ...]".
		return "RecordFile [fileName=" + fileName + ", fileSize=" + fileSize
				+ ", fileTimeLenght=" + fileTimeLenght + ", filePosition="
				+ filePosition + "]";
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileTimeLenght() {
		return fileTimeLenght;
	}
	public void setFileTimeLenght(String fileTimeLenght) {
		this.fileTimeLenght = fileTimeLenght;
	}
	public String getFilePosition() {
		return filePosition;
	}
	public void setFilePosition(String filePosition) {
		this.filePosition = filePosition;
	}
	
}
