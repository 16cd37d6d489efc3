package app;

import com.oblalor.business.model.NamedCount;
import com.oblalor.business.model.ObjectSerializer;
import de.belrovo.polish.util.HashEntry;
import de.belrovo.polish.util.TextFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes reply bodies and resources: the binary format of ObjectSerializer (contentformat=bin)
 * and the province/city list resource.
 */
public final class ModelDataParser {

	private ModelDataParser() {
	}

	/**
	 * Reads one value written by ObjectSerializer.writeObject.
	 */
	public static Object parseStream(InputStream in) throws Exception {
		return readObject(in);
	}

	/**
	 * Reads one value written by ObjectSerializer.writeObject.
	 */
	public static Object readObject(InputStream in) throws IOException {
		// A stream that is already a DataInputStream is used as it is, so the caller and the
		// serializer read from the same position.
		DataInputStream data = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
		return ObjectSerializer.readObject(data);
	}

	/**
	 * Reads the province list, a UTF-8 text with one province per line:
	 * <pre>ProviceID,ProviceName|cityId,cityName|cityId,cityName...</pre>
	 * Empty lines and lines starting with '#' are skipped. A first province with the id "99"
	 * holds the hot cities. Returns a Vector of Hashtables with the keys "ProviceID" (String),
	 * "ProviceName" (String) and "Cities" (Vector of NamedCount: name = city name, count = city id).
	 */
	public static Object readProvinceList(InputStream in) throws IOException {
		String[] lines = TextFile.readLines(in, "UTF-8", 32);
		Vector provinces = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			// A line such as "10,P|1001,A|x" gives province id "10", name "P", and one city A with
			// count 1001. The part "x" has fewer than two fields, so it is skipped.
			String[] parts = HashEntry.split(line, '|');
			String[] head = HashEntry.split(parts[0], ',');
			Hashtable province = new Hashtable(3);
			province.put("ProviceID", head[0].trim());
			province.put("ProviceName", head.length > 1 ? head[1].trim() : "");
			Vector cities = new Vector(parts.length);
			for (int j = 1; j < parts.length; j++) {
				String[] city = HashEntry.split(parts[j], ',');
				if (city.length < 2) {
					continue;
				}
				// A city id that is not a number throws NumberFormatException, which ends the
				// whole read.
				cities.addElement(new NamedCount(city[1].trim(), Integer.parseInt(city[0].trim()), null));
			}
			province.put("Cities", cities);
			provinces.addElement(province);
		}
		return provinces;
	}
}
