/*
 * Tests three parts of Mesh3D and Polygon. The merge constructor must shift each mesh's indices by
 * the sizes of the meshes before it. fixBadPolygons must keep flat triangles and quads, split bent
 * quads and drop larger polygons. The tests also cover Polygon.createNormal, Mesh3D.cos and
 * Polygon.addition. The square helper supplies a shared set of five vertices and five UVs.
 */
package com.synovel.mesh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

public class Mesh3DTest
{
	private static Polygon poly(int... indices)
	{
		// Each corner's UV index equals its vertex index, so split results can be checked with the
		// same values in both arrays. Cloning keeps the two arrays separate objects.
		return new Polygon(indices, indices.clone());
	}
	
	private static Mesh3D square(Polygon... polygons)
	{
		// Four corners in the z = 0 plane and one raised corner at index 4
		Vector3f[] vers = {new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(1, 1, 0), new Vector3f(0, 1, 0), new Vector3f(1, 1, 1)};
		Vector2f[] uvs = {new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(1, 1), new Vector2f(0, 1), new Vector2f(1, 1)};
		return new Mesh3D("square", vers, uvs, polygons);
	}
	
	@Test
	public void mergeShiftsIndicesBySizesOfEarlierMeshes()
	{
		Mesh3D a = square(poly(0, 1, 2));
		Mesh3D b = new Mesh3D("b", new Vector3f[] {new Vector3f(0, 0, 0), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0)},
			new Vector2f[] {new Vector2f(0, 0)}, new Polygon[] {new Polygon(new int[] {0, 1, 2}, new int[] {0, 0, 0}), new Polygon(new int[] {2, 1, 0}, null)});
		
		// Mesh a has 5 vertices and 5 UVs, and b has 3 and 1, giving 8 and 6 in total. Each of b's
		// vertex indices gains 5, so 0, 1, 2 becomes 5, 6, 7. Its UV index 0 also gains 5, from
		// a's UV count, to become 5. Null uvIndices stay null.
		Mesh3D merged = new Mesh3D(new Mesh3D[] {a, b});
		
		assertEquals(8, merged.getVertexes().length);
		assertEquals(6, merged.getUVS().length);
		assertEquals(3, merged.getPolygons().length);
		assertArrayEquals(new int[] {0, 1, 2}, merged.getPolygons()[0].indices);
		assertArrayEquals(new int[] {5, 6, 7}, merged.getPolygons()[1].indices);
		assertArrayEquals(new int[] {5, 5, 5}, merged.getPolygons()[1].uvIndices);
		assertArrayEquals(new int[] {7, 6, 5}, merged.getPolygons()[2].indices);
		assertNull(merged.getPolygons()[2].uvIndices);
	}
	
	@Test
	public void fixBadPolygonsKeepsFlatSplitsBentAndDropsOthers()
	{
		// Corners 0 to 3 lie at z = 0, so the quad 0, 1, 2, 3 is flat. Quad 0, 1, 4, 3 is bent by
		// vertex 4 at z = 1 and is expected to split into 0, 1, 3 and 1, 4, 3. The five-corner
		// polygon is expected to be dropped.
		Mesh3D mesh = square(poly(0, 1, 2), poly(0, 1, 2, 3), poly(0, 1, 4, 3), poly(0, 1, 2, 3, 4));
		
		mesh.fixBadPolygons();
		
		Polygon[] pols = mesh.getPolygons();
		assertEquals(4, pols.length);
		assertArrayEquals(new int[] {0, 1, 2}, pols[0].indices);
		assertArrayEquals(new int[] {0, 1, 2, 3}, pols[1].indices);
		assertArrayEquals(new int[] {0, 1, 3}, pols[2].indices);
		assertArrayEquals(new int[] {0, 1, 3}, pols[2].uvIndices);
		assertArrayEquals(new int[] {1, 4, 3}, pols[3].indices);
		assertArrayEquals(new int[] {1, 4, 3}, pols[3].uvIndices);
		
		// Afterwards there are three triangles (the original and both halves) and one quad.
		assertEquals(3, mesh.getPolygon3V().length);
		assertArrayEquals(new int[] {0, 1, 2, 3}, mesh.getPolygon4V()[0].indices);
		assertEquals(1, mesh.getPolygon4V().length);
		
		Mesh3D bare = square(new Polygon(new int[] {0, 1, 4, 3}, null));
		bare.fixBadPolygons();
		// Splitting a polygon with null uvIndices must leave the second half's uvIndices null too.
		assertArrayEquals(new int[] {1, 4, 3}, bare.getPolygons()[1].indices);
		assertNull(bare.getPolygons()[1].uvIndices);
	}
	
	@Test
	public void geometry()
	{
		// The cross product of (2, 0, 0) and (0, 3, 0) is (0, 0, 6). The expected result (0, 0, 1)
		// shows the normal is scaled to unit length.
		Vector3f n = Polygon.createNormal(new Vector3f(0, 0, 0), new Vector3f(2, 0, 0), new Vector3f(0, 3, 0));
		assertEquals(0, n.x);
		assertEquals(0, n.y);
		assertEquals(1, n.z);
		
		// Vector lengths do not matter: parallel vectors give 1, perpendicular vectors give 0 and
		// opposite vectors give -1.
		assertEquals(1, Mesh3D.cos(new Vector3f(1, 2, 0), new Vector3f(2, 4, 0)), 1e-6f);
		assertEquals(0, Mesh3D.cos(new Vector3f(1, 0, 0), new Vector3f(0, 5, 0)), 1e-6f);
		assertEquals(-1, Mesh3D.cos(new Vector3f(0, 0, 1), new Vector3f(0, 0, -3)), 1e-6f);
		
		Polygon p = new Polygon(new int[] {0, 1}, null);
		// Indices 0 and 1 gain 3 and become 3 and 4. Because uvIndices is null, only the first
		// argument shows in the result.
		p.addition(3, 7);
		assertArrayEquals(new int[] {3, 4}, p.indices);
	}
}
