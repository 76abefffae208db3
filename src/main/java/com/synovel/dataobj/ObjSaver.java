/*
 * Writes meshes as Wavefront OBJ text with CRLF line endings. The array form emits an "o" line per
 * mesh and passes running offsets to the private writer, since OBJ numbers vertices and UVs across
 * the whole file. The single-mesh form writes no "o" line and uses zero offsets. Each mesh is
 * written as its vertices, then its UVs, then its faces, with indices turned 1-based.
 */
package com.synovel.dataobj;

import com.synovel.mesh.Mesh3D;
import com.synovel.mesh.Polygon;
import com.synovel.mesh.Vector2f;
import com.synovel.mesh.Vector3f;

public class ObjSaver 
{
    public static String save(Mesh3D[] meshes)
    {
        StringBuilder buff = new StringBuilder();

        int oldVers = 0,
            oldUVs = 0;

        for(int i = 0; i < meshes.length; i++)
        {
            Mesh3D mesh = meshes[i];
            
            buff.append("o " + mesh.getName() + "\r\n");
            buff.append(save(mesh, oldVers, oldUVs));

            // If the first mesh has 8 vertices, the second mesh's vertex 0 is written as 0 + 1 + 8
            // = 9.
            oldVers += mesh.getVertexes().length;
            oldUVs += mesh.getUVS().length;
        }

        return buff.toString();
    }
    
    public static String save(Mesh3D mesh)
    {
        return save(mesh, 0, 0);
    }
    
    private static String save(Mesh3D mesh, int oldVers, int oldUVs)
    {
        Vector3f[] vers = mesh.getVertexes();
        Vector2f[] uvs = mesh.getUVS();
        Polygon[] polygons = mesh.getPolygons();
        
        StringBuilder buff = new StringBuilder();
        
        for(int i = 0; i < vers.length; i++)
        {
            Vector3f v = vers[i];
            
            // Floats use Java's default conversion, which can give exponent form such as 1.0E-5;
            // Float.parseFloat in ObjLoader reads that back.
            buff.append("v " + v.x + " " + v.y + " " + v.z + "\r\n");
        }
        
        for(int i = 0; i < uvs.length; i++)
        {
            Vector2f uv = uvs[i];
            
            buff.append("vt " + uv.u + " " + uv.v + "\r\n");
        }

        for(int i = 0; i < polygons.length; i++)
        {
            Polygon p = polygons[i];
            
            // Faces without uvIndices get plain indices, otherwise each corner is "vertex/uv"; the
            // trailing space before CRLF is dropped by ObjLoader's space splitting.
            if(p.uvIndices == null)
            {
                buff.append("f ");
                
                for(int v = 0; v < p.indices.length; v++)
                    buff.append(p.indices[v] + 1 + oldVers + " ");
                
                buff.append("\r\n");
            }
            else
            {
                buff.append("f ");
                
                for(int v = 0; v < p.indices.length; v++)
                    buff.append((p.indices[v] + 1 + oldVers) + "/" + (p.uvIndices[v] + 1 + oldUVs) + " ");
                
                buff.append("\r\n");
            }
        }

        return buff.toString();
    }
}
