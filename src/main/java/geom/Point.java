package geom;

public final class Point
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

	/**
	 * XOR hash keeps equal points equal; swapped coordinates collide.
	 */
	public final int hashCode()
	{
		return this.left ^ this.top;
	}
}
