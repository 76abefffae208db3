/*
 * Encodes an array of Mesh3D objects into the big-endian binary form that IcebergLoader reads. The
 * public save writes a mesh count, then serializes each mesh into its own buffer and appends it.
 * Each mesh holds its vertex count and vertices as fixed-point shorts, then a triangle section,
 * then a quad section. Every polygon corner is written as a short vertex index, and its two-byte
 * UV is looked up through the polygon's uvIndices. Positions are quantized to 1/VERTEX_SCALE and
 * UVs to byte steps, so a save followed by a load loses precision.
 */
package com.synovel.dataiceberg;

import com.synovel.mesh.Mesh3D;
import com.synovel.mesh.Polygon;
import com.synovel.mesh.Vector2f;
import com.synovel.mesh.Vector3f;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IcebergSaver 
{
    /**
     * IcebergLoader divides by this same factor, so stored positions come in steps of 1/300.
     */
    public static final float VERTEX_SCALE = 300f;
    
    public static byte[] save(Mesh3D[] meshes, int texSize) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        dos.writeInt(meshes.length);
        
        for(int i = 0; i < meshes.length; i++)
        {
            Mesh3D mesh = meshes[i];
            // Each mesh is copied in whole, so the output is the count followed by the meshes back
            // to back, with no length prefixes.
            dos.write(save(mesh, texSize));
        }
        
        byte[] bytes = baos.toByteArray();
        
        dos.close();
        baos.close();
        
        return bytes;
    }
    
    private static byte[] save(Mesh3D mesh, int texSize) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        save(mesh, dos, texSize);
        
        dos.flush();
        baos.flush();
        
        byte[] bytes = baos.toByteArray();
        
        dos.close();
        baos.close();
        
        return bytes;
    }
    
    private static void save(Mesh3D mesh, DataOutputStream dos, int texSize) throws IOException
    {
        Vector3f[] vers = mesh.getVertexes();
        Vector2f[] UVs = mesh.getUVS();
        // Triangles and quads come from separate getters and are written as two sections, in the
        // order IcebergLoader reads them.
        Polygon[] pols3v = mesh.getPolygon3V();
        Polygon[] pols4v = mesh.getPolygon4V();

        // writeShort keeps the low 16 bits, so the loader reads counts and indices back as signed
        // values in -32768..32767.
        dos.writeShort(vers.length);
        
        for(int i = 0; i < vers.length; i++)
            writeVertex(dos, vers[i]);
        
        dos.writeShort(pols3v.length);

        for(int i = 0; i < pols3v.length; i++)
            writePolygon3V(dos, pols3v[i], UVs, texSize);

        dos.writeShort(pols4v.length);

        for(int i = 0; i < pols4v.length; i++)
            writePolygon4V(dos, pols4v[i], UVs, texSize);
    }
    
    private static void writeVertex(DataOutputStream dos, Vector3f v) throws IOException
    {
        // Scaling then casting truncates toward zero: x = 0.1234 gives 37.02, stored as 37. Java
        // casts float to short through int, so values past about ±109.2 wrap.
        dos.writeShort((short)(v.x * VERTEX_SCALE));
        dos.writeShort((short)(v.y * VERTEX_SCALE));
        dos.writeShort((short)(v.z * VERTEX_SCALE));
    }
    
    private static void writeUV(DataOutputStream dos, Vector2f uv, int texSize) throws IOException
    {
        float u = uv.u;
        float v = uv.v;
        
        // Clamping to 0..1 keeps the scaled value within 0..texSize-1 before the byte is written.
        if(u < 0)
            u = 0;
        if(u > 1)
            u = 1;

        if(v < 0)
            v = 0;
        if(v > 1)
            v = 1;
        
        // Flipped here and flipped again by IcebergLoader.
        v = 1 - v;
        
        // With texSize 256, u 0.5 becomes 127.5, stored as 127, and v 0.25 flips to 0.75, then
        // 191.25, stored as 191; writeByte keeps only the low 8 bits, so a texSize above 256
        // wraps.
        u *= texSize - 1;
        v *= texSize - 1;
        
        dos.writeByte((int)u);
        dos.writeByte((int)v);
    }
    
    private static void writePolygon3V(DataOutputStream dos, Polygon p, Vector2f[] UVs, int texSize) throws IOException
    {
        // Only the first three entries are used; p.uvIndices must be non-null and each entry a
        // valid index into UVs, or an exception ends the save.
        int v1 = p.indices[0];
        int v2 = p.indices[1];
        int v3 = p.indices[2];
        
        int uv1 = p.uvIndices[0];
        int uv2 = p.uvIndices[1];
        int uv3 = p.uvIndices[2];
        
        dos.writeShort(v1);
        dos.writeShort(v2);
        dos.writeShort(v3);
        
        writeUV(dos, UVs[uv1], texSize);
        writeUV(dos, UVs[uv2], texSize);
        writeUV(dos, UVs[uv3], texSize);
    }
    
    private static void writePolygon4V(DataOutputStream dos, Polygon p, Vector2f[] UVs, int texSize) throws IOException
    {
        // Same layout as writePolygon3V plus a fourth corner; the loader expects exactly four
        // indices followed by four UV pairs.
        int v1 = p.indices[0];
        int v2 = p.indices[1];
        int v3 = p.indices[2];
        int v4 = p.indices[3];

        int uv1 = p.uvIndices[0];
        int uv2 = p.uvIndices[1];
        int uv3 = p.uvIndices[2];
        int uv4 = p.uvIndices[3];
        
        dos.writeShort(v1);
        dos.writeShort(v2);
        dos.writeShort(v3);
        dos.writeShort(v4);
        
        writeUV(dos, UVs[uv1], texSize);
        writeUV(dos, UVs[uv2], texSize);
        writeUV(dos, UVs[uv3], texSize);
        writeUV(dos, UVs[uv4], texSize);
    }
}
