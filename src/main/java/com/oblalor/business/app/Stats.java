/*
 * Collects events as comma-separated strings in memory, saves them to the platform store, and
 * uploads them in batches through a dispatched network task. appendRecord adds a record under lock
 * and, once the count reaches uploadThreshold with no upload in flight, posts the leading records;
 * onTaskChanged removes exactly that many on success, or only clears the in-flight flag on
 * failure. A thread started by the constructor waits on this object's monitor and saves when
 * pending is set or when the size reaches a new multiple of RMS_MY_STEP.
 */
package com.oblalor.business.app;

import com.oblalor.platform.AppPlatform;

import app.event.Task;
import app.event.TaskListener;
import app.network.NetworkManager;
import app.render.TextUtil;

import storage.Streamable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class Stats implements Streamable, Runnable, TaskListener  {
	public static int batchSize				= 8;
	/**
	 * Caps the in-memory list; appendRecord drops records that arrive once this many are held.
	 */
	private static int maxRecords			= 100;
	
	// records are saved each time this many new ones have been added
	private static final int RMS_MY_STEP	= 15;
	
	private Vector records;
	private Object lock;

	/**
	 * True from dispatching an upload until onTaskChanged reports its outcome, so only one upload
	 * runs at a time.
	 */
	private boolean uploading;
	/**
	 * Number of leading records in the upload in flight, which is the count removed when it
	 * succeeds.
	 */
	private int uploadedCount;
	private int uploadThreshold;
	private boolean pending;
	
	public Stats() {
		records = new Vector(1);
		lock = new Object();
		
		uploadThreshold = 20;
		
		// save the records regular
		new Thread(this).start();
	}
	
	public final void setUploadThreshold(int threshold) {
		uploadThreshold = threshold;
		// Keeps the cap at least as large as the threshold, otherwise the list could never grow to
		// the threshold and no upload would start; for example, a threshold of 150 raises a cap of
		// 100 to 150.
		maxRecords = Math.max(maxRecords, uploadThreshold);
		synchronized (this) {
			pending = true;
			this.notify();
		}
	}

	public final void logEventId(int id) {
		appendRecord(id, null, true, false);
	}
	
	public final void logEvent(int id, Object[] args) {
		appendRecord(id, args, true, false);
	}

	public final void appendRecord(int id, Object[] args, boolean flush, boolean saveNow) {
		synchronized (lock) {
			
			int currentSize = records.size();
			// A full list skips the append, but the flush check below still runs with the current
			// size.
			if (currentSize < maxRecords) {
				StringBuffer record = new StringBuffer();
				record.append(id);
				record.append(",").append(TextUtil.currentTime()).append(",");		
				if (args != null && args.length > 0) {
					for (int i = 0; i < args.length; i++) {
						record.append(args[i].toString()).append(",");
					}
				}
				// Drops the trailing comma, so id 7 with args {"a"} gives "7,<time>,a", and id 7
				// without args gives "7,<time>".
				record.deleteCharAt(record.length() - 1);
				records.addElement(record.toString());
				currentSize = records.size();
				
				if (saveNow) {
					saveRecords();
				} else {
					// Wakes the saver thread, which saves only if the size has reached a new
					// multiple of RMS_MY_STEP.
					synchronized(this) {
						this.notify();
					}
				}
			}
			
			if (flush) {
				if (currentSize >= uploadThreshold && !uploading) {
					Task task = new Task((byte) 0, (byte)0x01);
					task.setExtra("net_url", "http://stats.example/ClientLog.ashx");
					Hashtable params = new Hashtable();
					// Posts the first currentSize records; on success that many are removed
					// from the front.
					params.put("Log", buildPostData(currentSize));	
					task.setExtra("net_post_data", NetworkManager.buildQuery(params));
					task.setExtra("give_up_request_when_failing", "false");
					task.setExtra("force_post", "");
					task.setListener(this);
					task.setPriority((byte)-1);
					AppPlatform.getInstance().dispatchService(task);
					// Records appended while this upload is in flight sit after the first
					// uploadedCount entries, so the removal on success leaves them in place.
					uploadedCount = currentSize;
					uploading = true;
				}
			}
		}
	}
	
	public final void saveRecords() {
		try {
			// Updates the entry if the key already exists and creates it otherwise; any storage
			// failure is ignored, and the records stay in memory.
			if (TextUtil.contains("business_client_stats", AppPlatform.store.getKeys()))
				AppPlatform.store.update(this, "business_client_stats", "business_client_stats");
			else
				AppPlatform.store.save(this, "business_client_stats");
		}
		catch (Exception e) {
			
		}
	}

    /**
     * Appends the loaded records to any that are already held, rather than replacing them, and
     * restores the saved threshold.
     */
    public final void readFrom(DataInputStream in) throws IOException {
    	synchronized (lock) {
	    	uploadThreshold = in.readInt();
	    	int recordsSize = in.readInt();
	    	for (int i = 0; i < recordsSize; i++) {
	    		String record = in.readUTF();
	    		records.addElement(record);
	    	}
    	}
    }

    public final void writeTo(DataOutputStream out) throws IOException {
    	synchronized (lock) {
	    	out.writeInt(uploadThreshold);
	    	int recordsSize = records.size();
	    	out.writeInt(recordsSize);
	    	for (int i = 0; i < recordsSize; i++) {
	    		String record = (String) records.elementAt(i);
	    		out.writeUTF(record);
	    	}    		
    	}
    }
	
	/**
	 * Joins the first currentSize records with "|", for example "a|b|c"; zero gives an empty
	 * string.
	 */
	private String buildPostData(int currentSize) {
		StringBuffer posted = new StringBuffer();
		
		if (currentSize > 0) { 
			for (int i = 0; i < currentSize; i++) {
				posted.append(records.elementAt(i)).append("|");
			}
			posted.deleteCharAt(posted.length() - 1);
		}
		return posted.toString();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Stats.size: ").append(records.size());
		return buf.toString();
	}

	public final void onTaskChanged(Task task) {
		switch (task.getState()) {
		// For these states the upload counts as failed: the records stay, and the next append that
		// meets the threshold posts them again.
		case 4:
		case 5:
		case 8:
			synchronized (lock) {
				uploading = false;
			}
			
			new StringBuffer().append("Stats.142>>>upload fail, ").append(this).toString();
			break;
		case 6:
			// remove the uploaded records
			synchronized (lock) {
				boolean dirty = false;
				// The guard makes a repeated success report for one upload remove nothing the
				// second time.
				if (uploading) {
					// Removes indices uploadedCount-1 down to 0, back to front, so earlier
					// removals do not shift later ones.
					for (int i = (uploadedCount - 1); i >= 0; i--) {
						records.removeElementAt(i);
					}
					uploading = false;
					dirty = true;
				}
				
				if (dirty) {
					synchronized(this) {
						pending = true;
						this.notify();
					}
				}
			}
			new StringBuffer().append("Stats.154>>>upload successful, ").append(this).toString();
			break;
		}
	}

	/**
	 * The saver loop reads the size only after each wait; with a last save at 15, waking at 30
	 * saves, while waking at 16 waits again. It also waits at start-up, because 0 equals the last
	 * saved size.
	 */
	public void run() {
		int recordsSize = records.size();
		int lastRecordsSize = recordsSize;
		
		while (true) {
			try {
				synchronized (this) {
					
					while (!pending && ((recordsSize % RMS_MY_STEP) != 0 || (recordsSize == lastRecordsSize))) {
						this.wait();
						recordsSize = records.size();					
					}
				}
				new StringBuffer().append("Stats.230>>>save records, current size: ").append(recordsSize)
						.append(", increment: ").append(RMS_MY_STEP).toString();
				saveRecords();
				// Cleared after the save, so a setUploadThreshold or a successful upload triggers
				// exactly one extra save.
				pending = false;
				lastRecordsSize = recordsSize;
			}
			catch (Exception e) {
				new StringBuffer().append("Stats.183>>>").append(e.toString()).toString();
			}
		}
	}
}
