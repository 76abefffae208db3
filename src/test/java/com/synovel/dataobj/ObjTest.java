/*
 * Checks that ObjLoader splits text into meshes, rebases global 1-based indices to each mesh's own
 * arrays, accepts CRLF, CR and LF line ends, carries usemtl across meshes and skips normals. Empty
 * text gives no meshes. ObjSaver output must load back to the same data, and Parser.cutOnString
 * must collapse separator runs.
 */
package com.synovel.dataobj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.synovel.mesh.Mesh3D;
import com.synovel.mesh.Polygon;

import org.junit.jupiter.api.Test;

public class ObjTest
{
    // CRLF, CR and LF line ends; faces with and without UVs; usemtl carried over to the next mesh
    private static final String OBJ =
        "o first\r\nv 0 0 0\r\nv 1 0 0\r\nv 0 1 0\r\nvt 0 0\r\nvt 1 0\r\nvt 0 1\r\nusemtl red\r\nf 1/1 2/2 3/3\r\n"
        + "o second\rv 0 0 1\rv 1 0 1\rv 0 1 1\rf 4 5 6\r"
        + "v 0 0 2\nv 1 0 2\nv 0 1 2.5\nvt 0 0\nvt 1 0\nvt 0 1\nusemtl blue\nf 7/4 8/5 9/6\n";
    
    @Test
    public void loadSplitsMeshesWithLocalIndicesAndMaterials() throws Exception
    {
        Mesh3D[] meshes = ObjLoader.load(OBJ);
        
        // The third mesh has no o line. It is made of the vertices that follow second's face, and
        // it takes the name mesh_2 from its position.
        assertEquals(3, meshes.length);
        assertEquals("first", meshes[0].getName());
        assertEquals("second", meshes[1].getName());
        assertEquals("mesh_2", meshes[2].getName());
        assertEquals(3, meshes[0].getUVS().length);
        assertEquals(0, meshes[1].getUVS().length);
        // The value 2.5 is the third mesh's own third vertex, ninth in the file. This shows the
        // mesh holds only its own vertices and that decimal coordinates parse.
        assertEquals(2.5f, meshes[2].getVertexes()[2].z);
        
        Polygon p0 = meshes[0].getPolygons()[0];
        Polygon p1 = meshes[1].getPolygons()[0];
        Polygon p2 = meshes[2].getPolygons()[0];
        // The global references are rebased to each mesh. Face f 4 5 6 becomes 0, 1, 2 within
        // second's three vertices. Face f 7/4 8/5 9/6 becomes 0, 1, 2 for both vertices and UVs,
        // because earlier meshes hold 6 vertices and 3 UVs.
        assertArrayEquals(new int[] {0, 1, 2}, p0.indices);
        assertArrayEquals(new int[] {0, 1, 2}, p0.uvIndices);
        assertArrayEquals(new int[] {0, 1, 2}, p1.indices);
        // A face with no slash parts gets null uvIndices, not an empty array.
        assertNull(p1.uvIndices);
        assertArrayEquals(new int[] {0, 1, 2}, p2.indices);
        assertArrayEquals(new int[] {0, 1, 2}, p2.uvIndices);
        assertEquals("red", p0.material);
        // Mesh second has no usemtl of its own, so its face keeps red from the line above.
        assertEquals("red", p1.material);
        assertEquals("blue", p2.material);
        
        // Normal lines and normal indices are skipped
        Mesh3D normals = ObjLoader.load("v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvn 0 0 1\nvn 0 1 0\nf 1/1/2 2/1/2 3/1/2\nf 3//2 2//2 1//2\n")[0];
        assertEquals(3, normals.getVertexes().length);
        assertArrayEquals(new int[] {0, 1, 2}, normals.getPolygons()[0].indices);
        assertArrayEquals(new int[] {0, 0, 0}, normals.getPolygons()[0].uvIndices);
        assertArrayEquals(new int[] {2, 1, 0}, normals.getPolygons()[1].indices);
        assertNull(normals.getPolygons()[1].uvIndices);
    }
    
    @Test
    public void loadOfEmptyTextGivesNoMeshes() throws Exception
    {
        assertEquals(0, ObjLoader.load("").length);
    }
    
    @Test
    public void saveIsReadBackByLoad() throws Exception
    {
        Mesh3D[] meshes = ObjLoader.load(OBJ);
        
        // The output of ObjSaver must load back to the same names, vertex counts, coordinates and
        // index arrays.
        Mesh3D[] back = ObjLoader.load(ObjSaver.save(meshes));
        
        assertEquals(3, back.length);
        for(int i = 0; i < back.length; i++)
        {
            assertEquals(meshes[i].getName(), back[i].getName());
            assertEquals(meshes[i].getVertexes().length, back[i].getVertexes().length);
            assertEquals(meshes[i].getVertexes()[2].z, back[i].getVertexes()[2].z);
            assertArrayEquals(meshes[i].getPolygons()[0].indices, back[i].getPolygons()[0].indices);
            assertArrayEquals(meshes[i].getPolygons()[0].uvIndices, back[i].getPolygons()[0].uvIndices);
        }
        
        String single = ObjSaver.save(meshes[0]);
        // Saving a single mesh writes no o line, so loading it back names the mesh by position as
        // mesh_0.
        assertFalse(single.contains("o "));
        Mesh3D[] one = ObjLoader.load(single);
        assertEquals(1, one.length);
        assertEquals("mesh_0", one[0].getName());
        // The third UV of mesh first, vt 0 1, must come back exactly as u = 0 and v = 1.
        assertEquals(0.0f, one[0].getUVS()[2].u);
        assertEquals(1.0f, one[0].getUVS()[2].v);
        assertArrayEquals(new int[] {0, 1, 2}, one[0].getPolygons()[0].uvIndices);
    }
    
    @Test
    public void cutOnStringSplitsOnRunsAndDropsEmptyPieces()
    {
        // Leading, trailing and repeated separators give no empty pieces. Input made only of
        // separators, or empty input, yields an empty array.
        assertArrayEquals(new String[] {"f", "1", "2", "3"}, Parser.cutOnString("  f 1   2 3 ", ' '));
        assertArrayEquals(new String[] {}, Parser.cutOnString("", ' '));
        assertArrayEquals(new String[] {}, Parser.cutOnString("\n\n", '\n'));
    }
}
