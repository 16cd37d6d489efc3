/*
 * Serializes a Vector holding a subscribe filter and a mixed Streamable array with
 * ObjectSerializer, then parses the bytes back with ModelDataParser. It checks that each value
 * returns with its type, so the writer and reader must agree on nested Hashtables, Vectors,
 * arrays, nulls, longs and Chinese text.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.event.Triple;

import com.oblalor.business.model.GJStreet;
import com.oblalor.business.model.GJSubscribeFilter;
import com.oblalor.business.model.ObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class ModelDataParserTest {

	@Test
	public void aSerializedModelTreeReadsBackWhole() throws Exception {
		// The filter's values are an int array, an empty Vector and an Object array whose first
		// element is null, so each of these cases must survive the round trip.
		Hashtable filter = new Hashtable();
		filter.put("price", new int[] {100, 500});
		filter.put("area", new Vector());
		filter.put("none", new Object[] {null, "朝阳"});
		GJSubscribeFilter saved = new GJSubscribeFilter();
		saved.title = "两居室";
		// This value is larger than any int, so the assertion fails if the long is cut to 32 bits.
		saved.updateTime = 1234567890123L;
		saved.filters.addElement(filter);
		Triple place = new Triple();
		place.setThird("12$北京$三里屯");
		Vector tree = new Vector();
		tree.addElement(saved);
		// a Streamable[] of mixed classes: the second GJStreet is written as a back reference
		tree.addElement(new storage.Streamable[] {new GJStreet(1, "东街", null), place, new GJStreet(2, "西街", "x")});

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectSerializer.writeObject(tree, new DataOutputStream(bytes));
		Vector read = (Vector) ModelDataParser.parseStream(new ByteArrayInputStream(bytes.toByteArray()));

		GJSubscribeFilter back = (GJSubscribeFilter) read.elementAt(0);
		assertEquals("两居室", back.title);
		assertEquals(1234567890123L, back.updateTime);
		Hashtable f = (Hashtable) back.filters.elementAt(0);
		assertArrayEquals(new int[] {100, 500}, (int[]) f.get("price"));
		assertEquals(0, ((Vector) f.get("area")).size());
		assertArrayEquals(new Object[] {null, "朝阳"}, (Object[]) f.get("none"));
		Object[] array = (Object[]) read.elementAt(1);
		assertEquals("东街", ((GJStreet) array[0]).name);
		// Only the Triple's third value was set, so its first value must read back as null.
		assertNull(((Triple) array[1]).getFirst());
		assertEquals("12$北京$三里屯", ((Triple) array[1]).getThird());
		// The back-referenced element must still come back as a GJStreet with its own id, 2, and
		// not as the first street.
		assertSame(GJStreet.class, array[2].getClass());
		assertEquals(2, ((GJStreet) array[2]).id);
	}
}
