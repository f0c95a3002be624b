/*
 * Keeps a persistent append-only queue of event records, split into numbered log files of at most
 * MAX_LINES_PER_UPLOAD lines. Write and read positions, each a file number plus a line count, are
 * saved to Preferences after every append and every committed upload, so the queue survives
 * restarts. EventCursor reads a batch without moving the store's read position. Only
 * removeUploaded commits that position, deletes fully read files and re-appends records that were
 * read but not sent.
 */
package com.valnezo.core.events;

import android.content.Context;
import android.text.TextUtils;

import com.valnezo.core.storage.Preferences;
import com.valnezo.core.storage.Preferences.PreferenceKey;
import com.valnezo.sdk.Codec;
import com.valnezo.sdk.codec.gif.EventRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件日志
 */
public final class EventStore {
	/** 事件日志目录 */
	private File eventDir;
	/** 读指针 */
	private int readPointer;
	/** 读文件 */
	private long readHead;
	/** 写文件 */
	private long writeHead;
	/** 写指针 */
	private int writePointer;
	
	/** 每个日志文件及每次上传的最大行数 */
	public static final int MAX_LINES_PER_UPLOAD = 200;

	/**
	 * 构造函数
	 */
	EventStore(Context ctx) {
		eventDir = new File(ctx.getFilesDir(), "StickerSdk" + File.separator + "events");
		eventDir.mkdirs();
		
		Preferences pref = Preferences.getInstance();
		// All four positions start at zero on first run, so the first file written and read is
		// 0.dtlog.
		readHead = pref.get(PreferenceKey.DT_LOG_READ_HEAD, 0L);
		writeHead = pref.get(PreferenceKey.DT_LOG_WRITE_HEAD, 0L);
		readPointer = pref.get(PreferenceKey.DT_LOG_READ_POINTER, 0);
		writePointer = pref.get(PreferenceKey.DT_LOG_WRITE_POINTER, 0);
	}
	
	/**
	 * 未上报条目数
	 */
	final int getPendingCount() {
		// Each whole file between the read and write heads holds 200 lines. For example, readHead
		// 2, readPointer 50, writeHead 3 and writePointer 30 give 1*200 - 50 + 30 = 180 pending. A
		// negative result is reported as -1.
		int result = ((int)(writeHead - readHead)) * MAX_LINES_PER_UPLOAD - readPointer + writePointer;
		if (result >= 0)
			return result;
		else
			return -1;
	}

	/**
	 * 添加事件
	 */
	public final void addEvent(EventRecord event) {
		if (event == null) {
			return;
		}
		
		// Rollover happens lazily on the next add, so a file is left behind only once it already
		// holds 200 counted lines.
		if (writePointer >= MAX_LINES_PER_UPLOAD) {
			writePointer = 0;
			writeHead++;
		}
		
		File logFile = getLogFile(writeHead);
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					logFile, true)));
			writer.write(Codec.encode(event.getAppId()));
			writer.write(",");
			writer.write(Codec.encode(event.getOpenId()));
			writer.write(",");
			writer.write(Codec.encode(event.getPayload()));
			writer.newLine();
			
			// The line count advances only when the writes did not throw; saveState still runs
			// after a failed write.
			writePointer++;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 记录状态
		saveState();
	}

	/**
	 * 记录队列状态
	 */
	private void saveState() {
		Preferences pref = Preferences.getInstance();
		pref.put(PreferenceKey.DT_LOG_READ_HEAD, readHead);
		pref.put(PreferenceKey.DT_LOG_WRITE_HEAD, writeHead);
		pref.put(PreferenceKey.DT_LOG_READ_POINTER, readPointer);
		pref.put(PreferenceKey.DT_LOG_WRITE_POINTER, writePointer);
	}
	
	/**
	 * 根据文件编号获取日志文件
	 */
	private File getLogFile(long position) {
		// Files are named by their number, so position 7 maps to 7.dtlog; removeUploaded parses
		// the number back out of the name.
		String name = position + ".dtlog";
		return new File(eventDir, name);
	}
	
	static final class EventCursor {
		/** 当前读取的日志文件 */
		private long fileNumber;
		private int lineOffset;
		private final EventStore store;
		
		/**
		 * Working on a copy means a batch that is read but never confirmed leaves the store as it
		 * was, and the next cursor reads it again.
		 */
		EventCursor(EventStore st) {
			store = st;
			// 初始化当前读指针
			lineOffset = store.readPointer;
			fileNumber = store.readHead;
		}
		
		final List<EventRecord> readEvents(int amount) {
			List<EventRecord> list = new ArrayList<EventRecord>(MAX_LINES_PER_UPLOAD);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(
						store.getLogFile(fileNumber)));
				String line = null;
				// 重置文件读指针
				// 只有完成一次事件上传，文件指针才会发生变化
				int skip = lineOffset;
				while (skip > 0) {
					reader.readLine();
					skip--;
				}
				
				while (amount > 0) {
					line = reader.readLine();
					if (line != null) {
						try {
							String[] segs = line.split(",");
							// Offset and remaining amount advance before decoding, so a line that
							// fails to split or decode is skipped yet still counted as read.
							lineOffset++;
							amount--;
							list.add(new EventRecord(Codec.decode(segs[0]), Codec.decode(segs[1]),
									Codec.decode(segs[2])));
						} catch (Exception e) { // 记录加载失败
							e.printStackTrace();
						}
					} else {// 读到当前日志结尾，则进入下一个日志文件
						reader.close();
						File nextFile = store.getLogFile(fileNumber + 1);
						if (nextFile.exists()) {
							fileNumber++;
							lineOffset = 0;
							reader = new BufferedReader(new FileReader(nextFile));
						} else { // 没有下一个日志文件了，结束读取
							break;
						}
					}
				}
			} catch (IOException e) {
				// If the cursor's current file is missing, FileReader throws and is caught here,
				// and the records gathered so far (none) are returned.
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}
		
		final void removeUploaded(final List<EventRecord> uploadedEvents,
				final String appId, final String openId) {
			// 跳过已上传的事件
			store.readPointer = lineOffset;
			store.readHead = fileNumber;
			store.saveState();
			
			File[] files = store.eventDir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					if (file.isFile() && file.getName().endsWith(".dtlog")) {
						return true;
					} else {
						return false;
					}
				}
			});
			
			// 删除上报完成的日志
			for (File file : files) {
				long index = Long.MAX_VALUE;
				if (file.getName().endsWith(".dtlog")) {
					int dotIndex = file.getName().indexOf('.');
					index = Long.valueOf(file.getName().substring(0, dotIndex));
				}
				// 如果日志指针小于当前指针，则删除
				if (index < store.readHead) {
					file.delete();
				}
			}
			
			// Records read but belonging to another appId or openId were not sent, so they are
			// appended again at the write end for a later batch.
			for (EventRecord event : uploadedEvents) {
				if (TextUtils.equals(event.getOpenId(), openId) &&
						TextUtils.equals(event.getAppId(), appId))
					continue;
				
				store.addEvent(event);
			}
		}
	}
}
