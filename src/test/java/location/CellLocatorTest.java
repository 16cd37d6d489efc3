/*
 * Sets the hex cell properties, dispatches a location task and checks that it resolves to the
 * seeded cell's coordinates and address.
 */
package location;

import static org.junit.Assert.assertEquals;

import app.event.Task;
import app.event.Triple;
import app.widget.AppHarness;

import com.oblalor.platform.AppPlatform;

import org.junit.Test;

public class CellLocatorTest {

	@Test
	public void theHexCellPropertiesLocateTheSeededCity() throws Exception {
		// MicroEmulator's platform name matches no vendor, so the Sony Ericsson properties are read (hex);
		// the stand-in's seed.txt has cell|4565|20913|12|116.4551|39.9331|北京市朝阳区三里屯路
		System.setProperty("com.sonyericsson.net.mnc", "0");
		// These properties are set before AppHarness.start and before the dispatch, so the locator
		// finds them when it reads the system properties.
		System.setProperty("com.sonyericsson.net.lac", "11D5");
		System.setProperty("com.sonyericsson.net.cellid", "51B1");
		AppHarness.start();
		Task task = new Task((byte) 4, (byte) 1);
		AppPlatform.getInstance().dispatchService(task);
		// Polls every 50 ms for up to 100 rounds, about five seconds, until the task state reaches
		// 5 or more; 6 is the outcome this test expects.
		for (int i = 0; i < 100 && task.getState() < 5; i++) {
			Thread.sleep(50);
		}
		assertEquals(6, task.getState());
		Triple place = (Triple) task.getExtra("location_response");
		assertEquals("116.4551", place.getFirst());
		assertEquals("39.9331", place.getSecond());
		// The third part joins 12, 北京 and the seeded address with '$'.
		assertEquals("12$北京$北京市朝阳区三里屯路", place.getThird());
	}
}
