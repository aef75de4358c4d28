/*
 * Holds string records in an in-memory FIFO backed by a file. Each record gets an increasing index
 * and an elapsed-realtime timestamp, and the constructor loads each line of the named file as one
 * record. push appends with a 4096-record cap; getSendData reads a batch from the head without
 * removing it, and delSendData removes records up to an index once sent. flushToFile rewrites the
 * file from a snapshot, or deletes it when the queue is empty. Mutators lock the instance, while
 * the file write runs outside the lock.
 */
package com.misarel.gsp.android.dc.helper;

import android.content.Context;
import android.os.SystemClock;

import com.misarel.gsp.android.dc.utils.HeLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DataQueue {

	private static final String TAG = "[DataQueue] ";

	public static class Entry {
		public long time;
		public int index;
		public String data;

		public Entry(int index, long time, String data) {
			this.time = time;
			this.index = index;
			this.data = data;
		}
	}

	private LinkedList<Entry> queue = new LinkedList<Entry>();
	private String filePath;
	/**
	 * Set by every push or delete and cleared when a snapshot is taken, so unchanged queues are
	 * not rewritten.
	 */
	private boolean queueChanged = false;
	/**
	 * Next index to assign; it equals the number of records created by this instance, loaded lines
	 * included.
	 */
	private int maxIndex = 0;
	private boolean fileExists = false;

	public DataQueue(Context context, String fileName) {
		try {
			long startTime = System.currentTimeMillis();
			filePath = context.getFilesDir() + "/" + fileName;
			readFromFile(filePath, queue);
			HeLog.d(TAG + "加载上次未发送数据耗时:" + (System.currentTimeMillis() - startTime) + ",记录数量" + queue.size());
		} catch (Exception e) {
			HeLog.d(TAG+e.toString());
		}
	}

	/**
	 * Monotonic time since boot, so timestamps don't survive a reboot; records loaded from the
	 * file get their load time, not their original time.
	 */
	private static long getCurrentTimeMillis() {
		return SystemClock.elapsedRealtime();
	}

	Entry createEntry(String data) {
		return new Entry(maxIndex++, getCurrentTimeMillis(), data);
	}

	public synchronized void push(String data) {
		Entry entry = createEntry(data);
		queue.add(entry);

		// At 4096 records, pushing a 4097th drops the oldest one.
		while (queue.size() > 1024 * 4) { // 超过4096条记录时删除最早的记录,防止本地缓存过多
			HeLog.d(TAG + "缓存日志太多, size:" + queue.size() + ",删除部分日志日志.....");
			queue.poll();
		}
		queueChanged = true;
	}

	/**
	 * 删除数据
	 * @param maxIndex 删除的最大索引
	 */
	public synchronized void delSendData(int maxIndex){

		// With indexes 0 to 9 queued, maxIndex is 10: delSendData(9) clears the queue, while
		// delSendData(4) pops 0 to 4 from the head and stops at 5.
		if(maxIndex != this.maxIndex - 1){
			Entry e;
			while (null != (e = queue.peek())) {
				if (e.index <= maxIndex) {
					queue.poll();
				} else {
					break;
				}
			}
		}else{ // 最大索引与当前的最大索引一致，那么直接清空该队列
			queue.clear();
		}
		queueChanged = true;
	}

	/**
	 * 把内存数据写入文件，防止APP崩溃后，内存数据无法发送到服务器
	 */
	public void flushToFile() {
		List<Entry> queueTemp = null;
		
		synchronized (this) {
			long queueStartTime = getQueueStartTime();
			
			// A timestamp of 0 stands for an empty queue.
			if (queueStartTime == 0) {
				//当前队列是空的，同步删除本地文件
				if (fileExists) {
					new File(filePath).delete();
					fileExists = false;
				}
				return;
			}
			
			//当队列基本没有变化了，开始同步数据
			if (queueChanged && getCurrentTimeMillis() > queueStartTime + 5000) {
				queueChanged = false;
				queueTemp = new ArrayList<Entry>(queue);
			}
		}		
		
		// Writing a snapshot outside the lock keeps push and getSendData from waiting on file I/O.
		if (queueTemp != null) {
			//把队列全部更新到本地文件
			writeToFile(filePath, queueTemp);
		}		
	}
	
	/**
	 * 返回这一次要发送的数据
	 * @return
	 */
	public synchronized List<Entry> getSendData() {
		// Stops at 20 entries or once the counted length (characters plus 1 per line) reaches
		// 40960, and includes the entry that crosses it. Three 15000-character lines count 15001,
		// 30002, then 45003, giving a batch of 3.
		List<Entry> ret = new ArrayList<Entry>(20);
		int totalLen = 0;
		for (Entry cur : queue) {			
			ret.add(cur);
			totalLen += cur.data.length() + 1;
			if(totalLen >= 1024 * 40 || ret.size() == 20) { //单批次最大20条记录，最大40k
				break;
			}
		}
		
		return ret;
	}
	
	public synchronized boolean hasData() {
		return queue.size() > 0;
	}
	
	private long getQueueStartTime() {
		Entry e = queue.peek();
		if (e != null) {
			return e.time;
		}
		return 0;		
	}
	
	/**
	 * Each line becomes an entry through createEntry, so indexes start at 0 for every new
	 * instance. fileExists becomes true once the file exists, even if reading fails partway.
	 */
	private void readFromFile(String path, Queue<Entry> out) {
		File file = new File(path);		
		if (!file.exists()) {
			//本策略会保证本地不会写一个空文件，所以文件不存在直接退出
			return;
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			
			String line = null;
			while((line = br.readLine())!=null) {
				Entry e = createEntry(line);
				out.add(e);
			}
		}catch (IOException e) {
			HeLog.e(TAG, "读取本地缓存文件失败", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		fileExists = true;
	}
	
	/**
	 * FileWriter truncates the file, and one record per line matches the readLine parsing in
	 * readFromFile.
	 */
	private void writeToFile(String path, List<Entry> in) {
		long startTime = System.currentTimeMillis();
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(new File(path)));
			for (Entry cur : in) {
				bw.write(cur.data);
				bw.write('\n');
			}
			bw.flush();
			HeLog.d(TAG + "数据写到本时间:" + (System.currentTimeMillis() - startTime) + ",记录条数:" + in.size());
			fileExists = true;
		} catch (IOException e) {
			HeLog.e(TAG, "同步内存数据到本地失败", e);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
