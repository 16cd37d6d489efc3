/*
 * A thread that takes Tasks from a shared queue in FIFO order and hands each one to the subclass's
 * process method. submit and wakeUp signal the waiting thread through the queue's monitor. The
 * loop runs while state is 1, and shutdown sets it to 0 and notifies. A task left in state 5 or 8
 * without "give_up_request_when_failing" makes the thread wait, and after a wake-up the same task
 * is processed again.
 */
package app.event;

import com.oblalor.platform.AppPlatform;

import java.util.Vector;

public abstract class TaskWorker extends Thread {

	protected Vector queue = new Vector(1);

	private AppPlatform host;

	protected byte state = 1;

	private byte exitCode = 0;

	private boolean sleeping;

	public TaskWorker(AppPlatform host) {
		this.host = host;
	}

	public final void submit(Task task) {
		synchronized (this.queue) {
			this.queue.addElement(task);
			// During a retry wait, submit only queues the task, so new work does not end the wait;
			// wakeUp or shutdown does.
			if (!this.sleeping) {
				this.queue.notify();
			}
		}
	}

	public void wakeUp() {
		synchronized (this.queue) {
			this.sleeping = false;
			this.queue.notify();
		}
	}

	public final void dispatch(Task task) {
		this.host.dispatchService(task);
	}

	public final void reportCode(int code) {
		this.host.releaseService(code);
	}

	public void run() {
		Task task = null;

		while (this.state == 1) {
			try {
				if (task == null) {
					synchronized (this.queue) {
						if (this.queue.size() != 0) {
							task = (Task) this.queue.elementAt(0);
							this.queue.removeElementAt(0);
						} else {
							this.queue.wait();
							continue;
						}
					}
				}

				// Tasks already in state 3 or 4 are not processed again, but they still pass
				// through the checks below.
				if ((task.getState() != 4) && (task.getState() != 3)) {
					process(task);
				}

				// This ends the whole worker loop, not just the current task.
				if ((task.getState() == 4) && (task.isDone()))
					break;
				else if ((task.getState() == 5) || (task.getState() == 8)) {
					Object v = task.getParam("give_up_request_when_failing");
					if (v == null) {
						// 失败且未放弃时等待唤醒后重试同一任务
						synchronized (this.queue) {
							this.sleeping = true;
							this.queue.wait();
							this.sleeping = false;
							continue;
						}
					} else
						task = null;
				} else {
					task = null;
				}
			} catch (InterruptedException e) {
				log(getClass(), "Module------>The module thread is interrupted");
			}
		}

		// The log message depends only on getType; a value of 1 gives the success message.
		this.exitCode = getType();
		if (this.exitCode == 1)
			log(getClass(), "Module------>The module thread has been destroyed successfully!");
		else
			log(getClass(),
					"Module------>The module thread has been destroyed abnormally!");
	}

	protected abstract void process(Task paramTask);

	protected abstract byte getType();

	protected static void log(Class moduleClass, String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append(moduleClass.getName()).append(":").append(msg);
	}

	public void shutdown() {
		this.state = 0;
		synchronized (this.queue) {
			this.queue.notify();
		}
	}
	
	 
}
