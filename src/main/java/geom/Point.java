/*
 * An integer coordinate pair with value equality, a matching hash and an ordering by left, then
 * top, so points can serve as Hashtable keys or sorted elements.
 */
package geom;

import de.belrovo.polish.util.Comparable;

public final class Point implements Comparable
{
    public int left;
    public int top;

	public Point()
	{
	}

	public Point(int x, int y) 
    {
		this.left = x;
		this.top = y;
	}

	public final boolean equals(Object o)
	{
		if(o instanceof Point)
        {
			Point point = (Point)o;
			if(point.left == this.left && point.top == this.top)
				return true;
            return false;
        } else
        {
			return false;
		}
	}

	public final int hashCode()
	{
		// XOR keeps equal points at equal hashes; (1,2) and (2,1) both hash to 3.
		return this.left ^ this.top;
	}

	/**
	 * Orders points by left, then by top (e.g. resolutions by width, then height).
	 */
	public final int compareTo(Object o)
	{
		Point point = (Point)o;
		if(this.left != point.left)
			return this.left - point.left;
		return this.top - point.top;
	}
}
