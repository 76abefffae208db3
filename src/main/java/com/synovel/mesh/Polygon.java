/*
 * Holds one face as vertex and optional UV index arrays plus a material name, and computes the
 * face normals used by Mesh3D.
 */
package com.synovel.mesh;

public class Polygon
{
	public String material;
	public int[] indices;
	public int[] uvIndices;
	
	public Polygon(int[] indices,int[] uvIndices)
	{
		this.indices=indices;
		this.uvIndices=uvIndices;
	}
	
	// Offsets vertex and UV indices in place
	public void addition(int v,int uv)
	{
		for (int i = 0; i < indices.length; i++)
			this.indices[i]+=v;
		if(uvIndices!=null)
			for (int i = 0; i < uvIndices.length; i++)
				this.uvIndices[i]+=uv;
	}
	
	@Override
	public String toString()
	{
		String str = "";
		for (int i = 0; i < indices.length; i++)
			str+=indices[i]+" ";
		if(uvIndices!=null)
		{
			str+=" | ";
			for (int i = 0; i < uvIndices.length; i++)
				str+=uvIndices[i]+" ";
		}
		// An unset material prints as null.
		str+=" | "+material;
		return str;
	}
	/**
	 * Index count: 3 for triangles, 4 for quads in Mesh3D.
	 */
	public int type()
	{
		return indices.length;
	}
	/**
	 * Returns the unit cross product (a-b)×(a-c); collinear points give zero length and NaN
	 * components.
	 */
	public static Vector3f createNormal(Vector3f a, Vector3f b, Vector3f c)
	{
		float x = (a.y-b.y)*(a.z-c.z) - (a.z-b.z)*(a.y-c.y);
		float y = (a.z-b.z)*(a.x-c.x) - (a.x-b.x)*(a.z-c.z);
		float z = (a.x-b.x)*(a.y-c.y) - (a.y-b.y)*(a.x-c.x);
		float sqrt = (float) Math.sqrt(x*x+y*y+z*z);
		return new Vector3f(x/sqrt,y/sqrt,z/sqrt);
	}
}
