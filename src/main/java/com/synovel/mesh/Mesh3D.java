/*
 * Stores a named mesh as vertex and texture-coordinate arrays plus polygons whose index arrays
 * point into them. The merging constructor concatenates several meshes' arrays and rebases each
 * polygon through Polygon.addition. That changes the source meshes' Polygon objects in place and
 * reuses them. fixBadPolygons compares normals from Polygon.createNormal via cos and replaces the
 * polygon array.
 */
package com.synovel.mesh;

import java.util.Arrays;
import java.util.Vector;

public class Mesh3D
{
	private String name;
	private Vector3f[] vertexes;
	private Vector2f[] uvs;
	private Polygon[] polygons;
	
	public Mesh3D(String name, Vector3f[] vertexes, Vector2f[] uvs, Polygon[] polygons)
	{
		this.name = name;
		this.vertexes = vertexes;
		this.uvs = uvs;
		this.polygons = polygons;
	}
	// Merges several meshes into one, shifting each polygon's indices by the preceding meshes' sizes
	public Mesh3D(Mesh3D[] meshes)
	{
		Vector<Vector3f> vVertexes = new Vector<>();
		Vector<Vector2f> vUVs = new Vector<>();
		Vector<Polygon> vPolygons = new Vector<>();
		// Running offsets: if the first mesh has 4 vertexes and 3 UVs, a second-mesh polygon index
		// 0 becomes 4 and its UV index 0 becomes 3.
		int oldVers = 0;
		int oldUVs = 0;
		for (int i = 0; i < meshes.length; i++)
		{
			Mesh3D mesh = meshes[i];
			Vector3f[] vers = mesh.vertexes;
			Vector2f[] uvs = mesh.uvs;
			Polygon[] pols = mesh.polygons;
			vVertexes.addAll(Arrays.asList(vers));
			vUVs.addAll(Arrays.asList(uvs));
			for (int t = 0; t < pols.length; t++)
			{
				pols[t].addition(oldVers, oldUVs);
				vPolygons.add(pols[t]);
			}
			oldVers += vers.length;
			oldUVs += uvs.length;
		}
		// The name is never set here, so a merged mesh has a null name until setName is called.
		this.vertexes = vVertexes.toArray(new Vector3f[vVertexes.size()]);
		this.uvs = vUVs.toArray(new Vector2f[vUVs.size()]);
		this.polygons = vPolygons.toArray(new Polygon[vPolygons.size()]);
	}
	
	// Splits non-planar quads into two triangles; keeps triangles and planar quads
	public void fixBadPolygons()
	{
		Vector<Polygon> pols = new Vector<>();
		for(int i=0;i<polygons.length;i++)
		{
			Polygon poly = polygons[i];
			// Polygons with neither 3 nor 4 indices are left out of the new array.
			if(poly.type()==3)
				pols.add(poly);
			if(poly.type()==4)
			{
				int v1 = poly.indices[0];
				int v2 = poly.indices[1];
				int v3 = poly.indices[2];
				int v4 = poly.indices[3];
				int[] uvIndices = poly.uvIndices;
				// Both triangles share the diagonal v2-v4, which is also the split line when their
				// normals differ.
				Vector3f n1 = Polygon.createNormal(vertexes[v1], vertexes[v2], vertexes[v4]);
				Vector3f n2 = Polygon.createNormal(vertexes[v2], vertexes[v3], vertexes[v4]);
				// A cosine above 0.9 means the normals are under about 25.8 degrees apart; a
				// degenerate triangle gives NaN, fails the test and is split.
				if(equals(n1,n2))
				{
					pols.add(poly);
				}	
				else
				{
					System.out.println("полигон разделен");
					// UV corners 0,1,3 and 1,2,3 follow the vertex corners; material is not
					// copied, so both halves have a null material.
					Polygon pol1 = new Polygon(new int[] {v1,v2,v4}, uvIndices==null ? null : new int[] {uvIndices[0],uvIndices[1],uvIndices[3]});
					Polygon pol2 = new Polygon(new int[] {v2,v3,v4}, uvIndices==null ? null : new int[] {uvIndices[1],uvIndices[2],uvIndices[3]});
					pols.add(pol1);
					pols.add(pol2);
				}
			}
		}
		polygons = pols.toArray(new Polygon[pols.size()]);
	}
	
	private static boolean equals(Vector3f a, Vector3f b)
	{
		return cos(a,b)>0.9f;
	}
	public static float cos(Vector3f v1,Vector3f v2)
	{
		float x1 = v1.x;
		float y1 = v1.y;
		float z1 = v1.z;
		float x2 = v2.x;
		float y2 = v2.y;
		float z2 = v2.z;
		float len1 = (float) Math.sqrt(x1*x1+y1*y1+z1*z1);
		float len2 = (float) Math.sqrt(x2*x2+y2*y2+z2*z2);
		return (x1*x2+y1*y2+z1*z2)/(len1*len2);
	}

	public String getName()
	{
		return name;
	}
	public Vector3f[] getVertexes()
	{
		return vertexes;
	}
	public Vector2f[] getUVS()
	{
		return uvs;
	}
	public Polygon[] getPolygons()
	{
		return polygons;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	public void setVertexs(Vector3f[] vers)
	{
		this.vertexes=vers;
	}
	public void setUVs(Vector2f[] uvs)
	{
		this.uvs=uvs;
	}
	public void setPolygons(Polygon[] pols)
	{
		this.polygons=pols;
	}
	
	/**
	 * Keeps polygons with exactly 3 indices in their original order; getPolygon4V does the same
	 * for 4.
	 */
	public Polygon[] getPolygon3V()
	{
		Vector<Polygon>	p3v = new Vector<>();
		for (int i = 0; i < polygons.length; i++)
		{
			Polygon p = polygons[i];
			if(p.type()==3)
				p3v.add(p);
		}
		return p3v.toArray(new Polygon[p3v.size()]);
	}
	public Polygon[] getPolygon4V()
	{
		Vector<Polygon>	p4v = new Vector<>();
		for (int i = 0; i < polygons.length; i++)
		{
			Polygon p = polygons[i];
			if(p.type()==4)
				p4v.add(p);
		}
		return p4v.toArray(new Polygon[p4v.size()]);
	}
}
