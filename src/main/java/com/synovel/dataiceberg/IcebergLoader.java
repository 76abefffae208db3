/*
 * Decodes the compact binary mesh format written by IcebergSaver back into Mesh3D objects. The
 * public entry wraps the byte array in a DataInputStream and hands it to the stream overload. That
 * overload reads a mesh count, then decodes that many meshes one after another from the same
 * stream, so each mesh's bytes must directly follow the previous one's. Within a mesh, vertices
 * come first as scaled shorts, then triangles, then quads, and each polygon carries its own
 * texture coordinates as unsigned bytes that texSize divides back toward the 0..1 range.
 */
package com.synovel.dataiceberg;

import com.synovel.mesh.Mesh3D;
import com.synovel.mesh.Polygon;
import com.synovel.mesh.Vector2f;
import com.synovel.mesh.Vector3f;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class IcebergLoader 
{
    /**
     * If the buffer ends early, DataInputStream throws EOFException and it propagates before the
     * closes run.
     */
    public static Mesh3D[] loadMeshes(byte[] file, int texSize) throws Exception
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(file);
        DataInputStream dis = new DataInputStream(bais);
        
        Mesh3D[] meshes = loadMeshes(dis, texSize);
        
        dis.close();
        bais.close();
        
        return meshes;
    }
    
    /**
     * Decodes one mesh with no leading mesh count, unlike loadMeshes, and keeps the name "mesh"
     * set by the stream overload.
     */
    private static Mesh3D load(byte[] file, int texSize) throws Exception
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(file);
        DataInputStream dis = new DataInputStream(bais);
        
        Mesh3D mesh = load(dis, texSize);
        
        dis.close();
        bais.close(); 
        
        return mesh;
    }
    
    private static Mesh3D[] loadMeshes(DataInputStream dis, int texSize) throws Exception
    {
        // A 4-byte big-endian int, matching IcebergSaver's writeInt; a negative value makes the
        // array allocation throw.
        int nMeshes = dis.readInt();
        
        Mesh3D[] meshes = new Mesh3D[nMeshes];
        
        for(int i = 0; i < meshes.length; i++)
        {
            meshes[i] = load(dis, texSize);
            // The format stores no names, so each mesh is named by its position: the third becomes
            // "mesh_2".
            meshes[i].setName("mesh_" + i);
        }
        
        return meshes;
    }
    
    private static Mesh3D load(DataInputStream dis, int texSize) throws Exception
    {
        // Counts are signed 16-bit shorts, so the usable range per mesh is 0..32767.
        Vector3f[] vers = new Vector3f[dis.readShort()];
        
        for(int i = 0; i < vers.length; i++)
        {
            // Coordinates are fixed-point: a stored 150 gives 150 / 300 = 0.5, so positions come
            // in steps of 1/300 and span about -109.2 to 109.2.
            float x = dis.readShort() / IcebergSaver.VERTEX_SCALE;
            float y = dis.readShort() / IcebergSaver.VERTEX_SCALE;
            float z = dis.readShort() / IcebergSaver.VERTEX_SCALE;
            
            vers[i] = new Vector3f(x, y, z);
        }
        
        Vector<Vector2f> uvs = new Vector<Vector2f>();
        
        Vector<Polygon> polygons = new Vector<Polygon>();
        
        // Triangles come before quads, and nothing in the stream marks where a section begins, so
        // this order and both counts must match IcebergSaver.
        int p3vCount = dis.readShort();
        
        for(int i = 0; i < p3vCount; i++)
        {
            int a1 = dis.readShort();
            int a2 = dis.readShort();
            int a3 = dis.readShort();
            
            // Masking with 0xFF turns a signed byte such as -1 back into 255, and v is flipped;
            // with texSize 256, a stored pair 64, 192 becomes u 0.25, v 1 - 0.75 = 0.25.
            float au = (float)(dis.readByte() & 0xFF) / texSize;
            float av = 1 - (float)(dis.readByte() & 0xFF) / texSize;
            float bu = (float)(dis.readByte() & 0xFF) / texSize;
            float bv = 1 - (float)(dis.readByte() & 0xFF) / texSize;  
            float cu = (float)(dis.readByte() & 0xFF) / texSize;
            float cv = 1 - (float)(dis.readByte() & 0xFF) / texSize;
            
            // UVs are never shared: each triangle appends three fresh entries and points at them,
            // so the third triangle uses UV slots 6, 7 and 8.
            Polygon poly = new Polygon(new int[] {a1, a2, a3}, new int[] {uvs.size(), uvs.size() + 1, uvs.size() + 2});
            
            polygons.add(poly);
            
            uvs.add(new Vector2f(au, av));
            uvs.add(new Vector2f(bu, bv));
            uvs.add(new Vector2f(cu, cv));
        }
        
        // Quads use the same scheme with four indices and four UV pairs, continuing the UV
        // numbering after the triangles.
        int p4vCount = dis.readShort();
        
        for(int i = 0; i < p4vCount; i++)
        {
            int a1 = dis.readShort();
            int a2 = dis.readShort();
            int a3 = dis.readShort();
            int a4 = dis.readShort();
            
            float au = (float)(dis.readByte() & 0xFF) / texSize;
            float av = 1 - (float)(dis.readByte() & 0xFF) / texSize;
            float bu = (float)(dis.readByte() & 0xFF) / texSize;
            float bv = 1 - (float)(dis.readByte() & 0xFF) / texSize;  
            float cu = (float)(dis.readByte() & 0xFF) / texSize;
            float cv = 1 - (float)(dis.readByte() & 0xFF) / texSize;
            float du = (float)(dis.readByte() & 0xFF) / texSize;
            float dv = 1 - (float)(dis.readByte() & 0xFF) / texSize;
            
            Polygon poly = new Polygon(new int[] {a1, a2, a3, a4},
            new int[] {uvs.size(), uvs.size() + 1, uvs.size() + 2, uvs.size() + 3});
            
            polygons.add(poly);
            
            uvs.add(new Vector2f(au, av));
            uvs.add(new Vector2f(bu, bv));
            uvs.add(new Vector2f(cu, cv));
            uvs.add(new Vector2f(du, dv));
        }
        
        // The UV array ends up with three entries per triangle plus four per quad, in polygon
        // order.
        return new Mesh3D("mesh", vers, uvs.toArray(new Vector2f[uvs.size()]), 
            polygons.toArray(new Polygon[polygons.size()]));
    }
}
