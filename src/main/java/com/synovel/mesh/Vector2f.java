/*
 * Holds one texture coordinate pair that polygon UV indices refer to.
 */
package com.synovel.mesh;

public class Vector2f
{
	public float u, v;

	public Vector2f(float u, float v)
	{
		this.u = u;
		this.v = v;
	}

}
