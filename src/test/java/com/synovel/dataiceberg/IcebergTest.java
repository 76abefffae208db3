/*
 * Checks that meshes saved by IcebergSaver and read back by IcebergLoader with the same texture
 * size keep their positions within one 1/VERTEX_SCALE step and their UVs within one texel after
 * clamping to [0, 1]. Triangles come back before quads. A stream one byte short fails with
 * EOFException. Each test builds fresh input through meshes().
 */
package com.synovel.dataiceberg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.synovel.mesh.Mesh3D;
import com.synovel.mesh.Polygon;
import com.synovel.mesh.Vector2f;
import com.synovel.mesh.Vector3f;

import java.io.EOFException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class IcebergTest
{
    /**
     * Passed to both save and loadMeshes; the UV tolerance below is one step of 1/256 plus a small
     * slack.
     */
    private static final int TEX = 256;
    
    /**
     * Mesh b's vertex at z = 100 lies far from the rest, and its uvIndices run in reverse order to
     * its vertex indices, so the two index arrays must be kept apart.
     */
    private static Mesh3D[] meshes()
    {
        // The quad comes before the triangle, and two UVs lie outside [0, 1]
        Mesh3D a = new Mesh3D("a",
            new Vector3f[] {new Vector3f(0, 0, 0), new Vector3f(1.5f, 0, 0), new Vector3f(1.5f, -0.25f, 2), new Vector3f(0, 1, 0)},
            new Vector2f[] {new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(1.5f, 0.5f), new Vector2f(0.5f, -2)},
            new Polygon[] {new Polygon(new int[] {0, 1, 2, 3}, new int[] {0, 1, 2, 3}),
                new Polygon(new int[] {3, 2, 0}, new int[] {3, 2, 0})});
        Mesh3D b = new Mesh3D("b",
            new Vector3f[] {new Vector3f(-1, 0, 0), new Vector3f(0, -1, 0), new Vector3f(0, 0, 100)},
            new Vector2f[] {new Vector2f(0, 1), new Vector2f(1, 1), new Vector2f(0.5f, 0.5f)},
            new Polygon[] {new Polygon(new int[] {0, 1, 2}, new int[] {2, 1, 0})});
        return new Mesh3D[] {a, b};
    }
    
    @Test
    public void roundTripKeepsMeshesWithTrianglesBeforeQuads() throws Exception
    {
        Mesh3D[] src = meshes();
        
        Mesh3D[] back = IcebergLoader.loadMeshes(IcebergSaver.save(src, TEX), TEX);
        
        assertEquals(2, back.length);
        for(int m = 0; m < back.length; m++)
        {
            // Names are not kept: the loaded meshes are named by position as mesh_0 and mesh_1.
            assertEquals("mesh_" + m, back[m].getName());
            Vector3f[] vers = src[m].getVertexes();
            for(int i = 0; i < vers.length; i++)
            {
                Vector3f v = back[m].getVertexes()[i];
                assertEquals(vers[i].x, v.x, 1 / IcebergSaver.VERTEX_SCALE);
                assertEquals(vers[i].y, v.y, 1 / IcebergSaver.VERTEX_SCALE);
                assertEquals(vers[i].z, v.z, 1 / IcebergSaver.VERTEX_SCALE);
            }
            // Written as triangles, then quads: mesh a's triangle comes back first
            Polygon[] expected = src[m].getPolygons();
            // Only mesh a lists a quad before a triangle, so only its expected order is swapped.
            if(m == 0)
                expected = new Polygon[] {expected[1], expected[0]};
            Polygon[] pols = back[m].getPolygons();
            assertEquals(expected.length, pols.length);
            for(int p = 0; p < pols.length; p++)
            {
                assertArrayEquals(expected[p].indices, pols[p].indices);
                for(int c = 0; c < pols[p].indices.length; c++)
                {
                    // UVs are looked up through each corner's index on both sides, so the check
                    // does not depend on how the loader orders or counts its UV array.
                    Vector2f want = src[m].getUVS()[expected[p].uvIndices[c]];
                    Vector2f got = back[m].getUVS()[pols[p].uvIndices[c]];
                    // The source UV is clamped before comparing. For example, u = 1.5 is expected
                    // back as 1, and v = -2 as 0, each within about 0.0039.
                    assertEquals(Math.min(Math.max(want.u, 0), 1), got.u, 1f / TEX + 1e-6f);
                    assertEquals(Math.min(Math.max(want.v, 0), 1), got.v, 1f / TEX + 1e-6f);
                }
            }
        }
    }
    
    @Test
    public void cutShortStreamThrows() throws Exception
    {
        byte[] bytes = IcebergSaver.save(meshes(), TEX);
        
        // Dropping the last byte must end the read with EOFException.
        assertThrows(EOFException.class, () -> IcebergLoader.loadMeshes(Arrays.copyOf(bytes, bytes.length - 1), TEX));
    }
}
