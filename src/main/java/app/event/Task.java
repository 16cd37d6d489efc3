/*
 * A unit of work with a type and mode, two key/value tables (params and extras), a state byte
 * starting at 1, a priority and links to a parent and a next task. setState is where changes are
 * reported: it applies the state rules, may hold back failure states, and otherwise calls the
 * listener. Tasks order by priority, and TaskWorker reads their state to decide whether to run,
 * retry or drop them.
 */
package app.event;

import de.belrovo.polish.util.Comparable;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Task implements Comparable {

	private byte type;

	private byte mode;

	private Hashtable params = new Hashtable(1);

	private byte state = 1;

	private Hashtable extras = new Hashtable(1);

	private Task parent;

	private Task next;

	private TaskListener listener;

	private byte priority = 0;

	private boolean done;

	private long deadline = -1L;

	public Task(byte type, byte mode) {
		this.type = type;
		this.mode = mode;
	}

	public final byte getType() {
		return this.type;
	}

	public final byte getMode() {
		return this.mode;
	}

	public final Object getParam(Object key) {
		// 请求键有的经 setExtra 写入，应答键有的经 getParam 读取：两张表在此汇合
		Object value = this.params.get(key);
		// Params are searched first and extras second, so for a key present in both tables the
		// params value wins.
		return (value != null) ? value : this.extras.get(key);
	}

	public final Enumeration getParamKeys() {
		return this.params.keys();
	}

	public final void setParam(String key, Object value) {
		if (key == null) {
			throw new IllegalArgumentException("The key can not be null!");
		}
		// Null values are skipped, so passing null neither stores nor clears an entry.
		if (value != null) {
			this.params.put(key, value);
		}
	}

	public final byte getState() {
		return this.state;
	}

	public final void setState(byte state) {
		// Once the state is 3, only a move to 4 is taken; any other value is dropped without a
		// callback.
		if ((this.state == 3) && (state != 4)) {
			return;
		}
		this.state = state;

		// For states 5, 8 and 10, the listener is skipped when a "data_dont_call_error" entry
		// exists or "data_key" holds a silent DataModel. The new state is still stored, so a
		// silent model's task ends in state 5 with no callback.
		Object v = getParam("data_dont_call_error");
		Object key = getParam("data_key");
		if ((v == null) && (key instanceof DataModel) && ((DataModel) key).isSilent()) {
			v = key;
		}
		if ((v != null) && ((state == 5) || (state == 8) || (state == 10))) {
			System.out.println();
			return;
		}

		if (this.listener != null) {
			this.listener.onTaskChanged(this);
		}
	}

	public final void reset() {
		// Writes the state directly, so it bypasses the state-3 rule and the listener.
		this.state = 1;
	}

	public final Object getExtra(String key) {
		return this.extras.get(key);
	}

	public final void setExtra(String key, Object value) {
		if (key == null) {
			throw new IllegalArgumentException("The key can not be null!");
		}
		if (value != null) {
			this.extras.put(key, value);
		}
	}

	public final Task getParent() {
		return this.parent;
	}

	public final void setParent(Task parent) {
		this.parent = parent;
	}

	public final byte getPriority() {
		return this.priority;
	}

	public final void setPriority(byte priority) {
		this.priority = priority;
	}

	public final void setListener(TaskListener listener) {
		this.listener = listener;
		// A listener attached while the state is still 1 gets one immediate callback, so it sees
		// the initial state.
		if ((this.state == 1) && (this.listener != null))
			this.listener.onTaskChanged(this);
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		
		return sb.append(this.type).append(":").append(this.mode).append(":")
				.append(this.priority).toString();
	}

	public final boolean isDone() {
		return this.done;
	}

	public final void markDone(boolean done) {
		this.done = true;
	}

	public final Task getNext() {
		return this.next;
	}

	public final void setNext(Task next) {
		this.next = next;
	}

	public final long getDeadline() {
		return this.deadline;
	}

	public final void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public final int compareTo(Object o) {
		// Sorts by ascending priority. Byte values keep the difference within int, for example
		// -128 minus 127 gives -255.
		return this.priority - ((Task) o).priority;
	}

}
