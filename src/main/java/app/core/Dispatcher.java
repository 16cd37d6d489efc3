package app.core;

import app.event.Task;
import app.event.TaskWorker;
import app.ui2.CompositeScreen;
import app.ui2.Scrollable;
import app.ui2.SplashPanel;
import app.widget.GameCanvas;
import app.widget.ScreenManager;
import com.oblalor.platform.AppPlatform;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 界面调度模块（任务类型 3）：持有画布与屏幕栈，打开界面，刷新画面，并以定时器驱动动画。
 * <p>
 * The timer ticks every Scrollable of the active layer (the Vector given to setItems) and the
 * overlay; a Scrollable whose scroll() returns false is handed to the current screen's
 * setCommand, the overlay is dropped. The timer stops itself once nothing runs any more.
 */
public final class Dispatcher extends TaskWorker {

	/**
	 * 浮层动画（如欢迎提示），由画布在当前屏幕之上绘制
	 */
	public SplashPanel overlay;

	private ScreenManager navigator;

	private Vector items;

	private Timer timer;

	public Dispatcher(AppPlatform platform) {
		super(platform);
		this.navigator = new ScreenManager(this, platform);
		// The canvas must exist before screenImage, which takes its width and height.
		AppPlatform.canvas = new GameCanvas();
		AppPlatform.screenImage = Image.createImage(AppPlatform.canvas.getWidth(), AppPlatform.canvas.getHeight());
		AppPlatform.touchEnabled = AppPlatform.canvas.hasPointerEvents();
		// 非触屏设备显示快捷键提示
		AppPlatform.keyHintsEnabled = !AppPlatform.touchEnabled;
		// previous is set to the canvas before the canvas is made current.
		AppPlatform.previous = AppPlatform.canvas;
		AppPlatform.display.setCurrent(AppPlatform.canvas);
	}

	public final ScreenManager getNavigator() {
		return this.navigator;
	}

	/**
	 * 模式 1：打开附加数据 gui_screen_id 指定的界面
	 */
	protected final void process(Task task) {
		if (task.getMode() == 1) {
			Integer screenId = (Integer) task.getExtra("gui_screen_id");
			this.navigator.showScreen(screenId.intValue(), true, true);
			// State 6 is set only after showScreen has returned.
			task.setState((byte) 6);
		}
	}

	protected final byte getType() {
		return 3;
	}

	/**
	 * 当前层接收输入的控件；其中的 Scrollable 由定时器驱动
	 */
	public final void setItems(Vector items) {
		this.items = items;
	}

	public final void repaint() {
		if (AppPlatform.canvas != null) {
			AppPlatform.canvas.repaint();
		}
	}

	/**
	 * 唤醒因任务失败而等待的模块，使其重试
	 */
	public final void release(int type) {
		reportCode(type);
	}

	/**
	 * 启动动画定时器；已在运行时不重复启动
	 */
	public final synchronized void startTimer() {
		if (this.timer == null) {
			final Timer ticker = new Timer();
			this.timer = ticker;
			// The first tick runs at once, then every 100 ms.
			ticker.schedule(new TimerTask() {
				public void run() {
					// 步进与结束在同一把锁内，免得其间的 startTimer 被漏掉
					synchronized (Dispatcher.this) {
						if (!tick()) {
							endTimer(ticker);
						}
					}
				}
			}, 0L, 100L);
		}
	}

	public final synchronized void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * 模块关闭时一并停止动画定时器
	 */
	public final void shutdown() {
		// The timer is stopped before the worker itself shuts down.
		stopTimer();
		super.shutdown();
	}

	/**
	 * 只结束自己这一个定时器：其间若已重新启动，新的定时器继续运行
	 */
	private synchronized void endTimer(Timer ticker) {
		ticker.cancel();
		if (this.timer == ticker) {
			this.timer = null;
		}
	}

	/**
	 * 一次动画步进：返回 false 的 Scrollable 交给当前屏幕；都已结束时返回 false
	 */
	private boolean tick() {
		boolean running = false;
		// Fields are read into locals once, so a setItems or overlay change during a tick does not
		// switch lists halfway through.
		SplashPanel panel = this.overlay;
		if (panel != null) {
			if (panel.scroll()) {
				running = true;
			} else {
				this.overlay = null;
			}
		}
		Vector active = this.items;
		CompositeScreen screen = this.navigator.getCurrent();
		if (active != null) {
			// 倒序遍历：setCommand 可能把已结束的窗口从同一列表中移除
			for (int i = active.size() - 1; i >= 0; i--) {
				// setCommand may remove more than one entry, so an index can lie past the shrunk
				// list; such an index is skipped instead of failing.
				if (i >= active.size()) {
					continue;
				}
				Object item = active.elementAt(i);
				if (item instanceof Scrollable) {
					if (((Scrollable) item).scroll()) {
						running = true;
					} else if (screen != null) {
						screen.setCommand((Scrollable) item);
					}
				}
			}
		}
		// Repaints on every tick, including the last one, so the final frame is drawn.
		repaint();
		return running;
	}

}
