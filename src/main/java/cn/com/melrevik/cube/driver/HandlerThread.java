/*
 * Runnable that drains 16-bit sample arrays handed in through put and appends them, two bytes per
 * sample, to a new timestamped .pcm file in external storage. Producers call put from any thread.
 * The inner queue's synchronized methods are the only shared state besides the running flag, which
 * stop clears to end the loop and close the file.
 */
package cn.com.melrevik.cube.driver;

import android.os.Environment;

import cn.com.melrevik.util.FM_Bytes;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class HandlerThread implements Runnable {

	class Queruy {
		private LinkedList queue;

		public Queruy() {
			queue = new LinkedList();
		}

		public final synchronized void offer(short[] bytes) {
			// Adding at the front and removing from the back keeps arrival order, so samples reach
			// the file first in, first out.
			queue.addFirst(bytes);
		}

		/**
		 * 由handler线程调用。
		 */
		public final synchronized short[] poll() {
			if (queue.isEmpty())
				return null;
			else
				return (short[]) queue.removeLast();
		}
	}

	private boolean running = true;
	private Queruy queue;

	public HandlerThread() {
		queue = new Queruy();
	}

	public void put(short[] bytes) {
		queue.offer(bytes);
	}

	@Override
	public void run() {
		String SDCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The millisecond timestamp makes each run write its own file; an existing file with that
		// name is deleted first.
		String           inputFileName = SDCardPath + "/" + System.currentTimeMillis()+ "_input" + "_reverseme.pcm";
		File fileIn = new File(inputFileName);
		if (fileIn.exists()) {
			fileIn.delete();
		}
		
		FileOutputStream outIn = null;
		BufferedOutputStream bos = null;
		DataOutputStream dosIn;
		
		try {
			outIn = new FileOutputStream(fileIn);
			bos = new BufferedOutputStream(outIn);
			dosIn = new DataOutputStream(bos);
		} catch (FileNotFoundException e) {
			// If the file can't be opened, queued samples are still drained but silently dropped.
			dosIn = null;
			e.printStackTrace();
		}
		
		// Polls without waiting, so the loop spins while the queue is empty until stop is called.
		while (running) {
			short[] bytes = queue.poll();
			if (bytes != null) {
				
				for ( int i = 0; i < bytes.length; i++) {
					final byte[] waitToWrite = FM_Bytes.intToBytes(bytes[i], 2); 
					if (dosIn != null) {
						try {
							dosIn.write(waitToWrite);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}

		if (dosIn != null) {
			try {
				dosIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 退出服务开关
	 */
	public void stop() {
		running = false;
	}
}
