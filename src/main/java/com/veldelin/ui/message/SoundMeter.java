/*
 * Records microphone audio to a file on external storage and reports the current input level.
 * start(name) creates the recorder and its output file. While recording, getAmplitude and
 * getAmplitudeEMA read the level from that recorder. stop() fills a RecordFile with the file's
 * name, size, duration and path, then releases the recorder, while pause() releases it without
 * recording any details. The private startRecord and stopRecord drive a second recorder that
 * writes an AMR file named after the current time.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 麦克风声音采集，可用来获取当前录音音量的大小
 */
public class SoundMeter {
	/**
	 * Weight given to the newest amplitude reading in the moving average; older readings keep the
	 * remaining 0.4.
	 */
	static final private double EMA_FILTER = 0.6;
	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;
	private boolean isStopRecord;
	private boolean isPause;
	private MediaRecorder mMediaRecorder01;
	private int audioSource = MediaRecorder.AudioSource.MIC;
	private static int sampleRateInHz = 8000;
	/**
	 * Replaced with fresh details on every stop() and stopRecord() call.
	 */
	RecordFile mRecordFile = null;   //自定义类，用以存放录音文件名等相关信息
	private long startTime = 0;
	private long endTime = 0;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static int audioMono = 1;
	private static int audioStereo = 2;
	private static final String RECORDFILEDIR = "Chat/RecordFiles"; //录音文件存放文件夹名称
	private File myPlayFile = null;   //当前录音文件
	Context mContext;   //上下文参数，用于SD卡文件操作
	
	public SoundMeter(Context context){
		this.mContext = context;
	}
	public File getCurPlayFile(){
		return this.myPlayFile;
	}

	public void start(String name) {
		// Without mounted external storage nothing is recorded and no recorder is created.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// nothing is recorded, so no earlier file stands for this one
			myPlayFile = null;
			return;
		}
		// A recorder is created only when none exists, so calling start(name) again while
		// recording does nothing.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				myPlayFile = FileUtil.CreateFileInSDCard(name,RECORDFILEDIR,mContext);
				mRecorder.setOutputFile(myPlayFile.getAbsolutePath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				mRecorder.prepare();
				// The start time is taken just before recording begins, and stop() measures the
				// duration from it.
				startTime = System.currentTimeMillis();
				mRecorder.start();
				// Resets the average so readings from an earlier recording do not carry over.
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				System.out.print(e.getMessage());
			} catch (IOException e) {
				System.out.print(e.getMessage());
			}
		}
	}

	/**
	 * Starts the second recorder as a mono AMR_NB recording at 8000 Hz, into a file named by the
	 * current millisecond count plus ".amr".
	 */
	private void startRecord(Context context) {
		start();
		isPause = false;
		isStopRecord = false;

		// 1）创建一个MediaRecoder指针对象
		mMediaRecorder01 = new MediaRecorder();
		                 // 文件存放的位置
		try {
			myPlayFile = FileUtil.CreateFileInSDCard(System.currentTimeMillis()+".amr",RECORDFILEDIR,context);  
			mMediaRecorder01.setAudioSource(audioSource);// 声音来源
			mMediaRecorder01.setAudioChannels(audioMono);// 单声道设置
			mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// .ARM_NB编码
			mMediaRecorder01.setOutputFile(myPlayFile.getAbsolutePath());
			mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			              // 设置编码格式
			mMediaRecorder01.setAudioEncodingBitRate(audioFormat);
			mMediaRecorder01.setAudioSamplingRate(sampleRateInHz);
			mMediaRecorder01.prepare();
			// 开始录制
			startTime = System.currentTimeMillis();
			mMediaRecorder01.start();
		} catch (IOException e) {
			e.printStackTrace();

		}
	}
	private void stopRecord() {
		// stop() runs first, which fills mRecordFile for the current file; the second recorder's
		// details then replace it.
		stop();
		isStopRecord = true;
		if (mMediaRecorder01 != null && isStopRecord) {
			mMediaRecorder01.stop();  //录音停止，MediaRecorder就释放了，也可以将这个指针指向null
			mMediaRecorder01.release();
			mMediaRecorder01 = null;
			// 记录录音文件名、大小、时长、路径
			mRecordFile = new RecordFile();
            mRecordFile.setFileName(myPlayFile.getName());
			mRecordFile.setFileSize(changeFileSize(myPlayFile.length()));
			long endTime = System.currentTimeMillis();
			float timelength;  //录音时长
			// The millisecond difference is divided as a long before becoming a float, so 2500 ms
			// gives 2 and the text "2.0S".
			timelength = (endTime - startTime)/1000;
			mRecordFile.setFileTimeLenght(timelength+"S");
			mRecordFile.setFilePosition(myPlayFile.getPath()); 
			Log.d("======",myPlayFile.getPath());
		}
	}
	/**
	 * 改变文件大小的格式，变成保留三位小数的字符串
	 */
	private String changeFileSize (long size) {
		String fileSize;
		// Example: 2048 bytes give "2.000K", 512 bytes give ".500K" because # drops a leading
		// zero, 1048576 bytes give "1024.000K" and 3145728 bytes give "3.000M".
		DecimalFormat df = new DecimalFormat("#.000");
		if (size <= 1048576)
			fileSize = df.format(((double)size)/1024) + "K";
		else
			fileSize = df.format(((double)size)/1024/1024) + "M";
		return fileSize;
	}
	
	public void  stop() {
		// 记录录音文件名、大小、时长、路径
		if (myPlayFile != null) {
			mRecordFile = new RecordFile();
			mRecordFile.setFileName(myPlayFile.getName());
			mRecordFile.setFileSize(changeFileSize(myPlayFile.length()));
			long endTime = System.currentTimeMillis();
			float timelength;  //录音时长
			timelength = (endTime - startTime)/1000;
			mRecordFile.setFileTimeLenght(timelength+"S");
			mRecordFile.setFilePosition(myPlayFile.getPath()); 
			Log.d("======",myPlayFile.getPath());
		}
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * After a pause mRecorder is null, so start() does nothing; recording again needs start(name),
	 * which writes a new file.
	 */
	public void pause() {
		if (mRecorder != null) {
			mRecorder.stop();
			// a stopped recorder can neither start nor stop again; what it recorded stays in the file
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Starts only an existing recorder; it creates nothing and has no effect after stop() or
	 * pause().
	 */
	public void start() {
		if (mRecorder != null) {
			mRecorder.start();
		}
	}

	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since its previous call, so each call starts a new
			// window; for example, 5400 / 2700.0 gives 2.0.
			return (mRecorder.getMaxAmplitude() / 2700.0);
		} else {
			return 0;
		}
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Example: starting from 0 with readings of 2.0 and 2.0, the average becomes 1.2 and then
		// 1.2 + 0.4 * 1.2 = 1.68.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

}
