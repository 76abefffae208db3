/*
 * Parses Wavefront OBJ text into one Mesh3D per object. Parser splits the text into lines, and a
 * single pass gathers vertex ("v"), texture coordinate ("vt") and face ("f") lines for the current
 * mesh while tracking the active material from "usemtl". A mesh ends when an "o", "v" or "vt" line
 * appears after its faces, and the line that ended it is read again as the start of the next mesh.
 * OBJ numbers vertices and UVs across the whole file, so running totals of earlier meshes' counts
 * relate each face to its own mesh's arrays.
 */
package com.synovel.dataobj;

import com.synovel.mesh.Mesh3D;
import com.synovel.mesh.Polygon;
import com.synovel.mesh.Vector2f;
import com.synovel.mesh.Vector3f;

import java.util.Vector;

public class ObjLoader 
{
    public static Mesh3D[] load(String obj) throws Exception
    {
        // This handles CRLF, CR and LF endings alike; the blank lines it creates vanish because
        // cutOnString drops empty tokens, which also gives charAt(0) below a non-empty line.
        obj = obj.replace('\r', '\n');
        
        // Declared outside both loops, so a material carries over into later meshes until another
        // usemtl line changes it.
        String thisMaterial = null;
        
        String[] elements = Parser.cutOnString(obj, '\n');
        
        Vector<Mesh3D> vMeshes = new Vector<Mesh3D>();
        
        Vector<Vector3f> vVertexes = new Vector<Vector3f>();
        Vector<Vector2f> vUVs = new Vector<Vector2f>();
        Vector<Polygon> vPolygons = new Vector<Polygon>();
        
        // Totals of vertices and UVs taken by the meshes already built.
        int oldVers = 0,
            oldUVs = 0;
        
        int pos = 0;
        
        //  Read meshes...
        
        while(pos < elements.length)
        {
            // At the start of each pass vPolygons is empty and readFace is false, so the first
            // line can never break and pos always advances.
            boolean readFace = false;
            String name = null;
            
            //  Read one mesh...
            
            while(pos < elements.length)
            {
                String el = elements[pos];
                
                char ch = el.charAt(0);
                
                if(ch == 'o')
                {
                    // An "o" line closes the mesh only if it already has faces; otherwise it sets
                    // or replaces the name, so "o a" then "o b" with no faces between gives one
                    // mesh named "b".
                    if(!vPolygons.isEmpty())
                        break;
                    
                    name = el.substring(2, el.length());
                }
                if(ch == 'v')
                {
                    // Breaking without pos++ leaves this line to start the next mesh; once a face
                    // is read, any line starting with 'v', "vn" included, ends the mesh.
                    if(readFace)
                        break;
                    
                    if(el.charAt(1) == 't')
                    {
                        Vector2f info = readUVInfo(el);
                        vUVs.add(info);
                    }
                    else if(el.charAt(1) == ' ')
                    {
                        // Normal ("vn") lines are skipped; only "v" lines are vertices.
                        Vector3f info = readVertexInfo(el);
                        vVertexes.add(info);
                    }
                }
                if(ch == 'f')
                {
                    Polygon info = readFaceInfo(el);
                    info.material = thisMaterial;
                    // readFaceInfo gives file-wide 0-based indices: with 8 vertices in earlier
                    // meshes, "f 9 10 11" is read as 8, 9, 10 and addition is passed -8.
                    info.addition(-oldVers, -oldUVs);
                    vPolygons.add(info);
                    
                    readFace = true;
                }
                
                if(ch == 'u')
                {
                    // Only lines starting exactly with "usemtl " count, and the rest of the line,
                    // spaces included, becomes the material name.
                    if(el.indexOf("usemtl ") == 0)
                    {
                        thisMaterial = el.substring("usemtl ".length());
                    }
                }
                
                pos++;
            }
            
            // Offsets are updated before the vectors are cleared, so the next mesh's faces are
            // shifted by everything read so far.
            oldVers += vVertexes.size();
            oldUVs += vUVs.size();
            
            // Unnamed meshes take their position in the result, e.g. "mesh_0" for the first.
            if(name == null)
                name = "mesh_" + vMeshes.size();
            
            Mesh3D nMesh = new Mesh3D(name, 
                vVertexes.toArray(new Vector3f[vVertexes.size()]), 
                vUVs.toArray(new Vector2f[vUVs.size()]), 
                vPolygons.toArray(new Polygon[vPolygons.size()]));
            
            // toArray already copied the contents into the new mesh, so clearing the reused
            // vectors does not affect it.
            vVertexes.removeAllElements();
            vUVs.removeAllElements();
            vPolygons.removeAllElements();
            
            vMeshes.add(nMesh);
        }

        return vMeshes.toArray(new Mesh3D[vMeshes.size()]);
    }
    
    private static Vector3f readVertexInfo(String el) throws Exception
    {
        // Tokens 1 to 3 are x, y, z; further tokens such as w are ignored, and fewer than three
        // numbers throw.
        String[] ver = Parser.cutOnString(el, ' ');

        float x = Float.parseFloat(ver[1]);
        float y = Float.parseFloat(ver[2]);
        float z = Float.parseFloat(ver[3]);

        return new Vector3f(x, y, z);
    }
    
    private static Vector2f readUVInfo(String el) throws Exception
    {
        String[] uv = Parser.cutOnString(el, ' ');

        // Only u and v are read; an optional third coordinate is ignored.
        float u = Float.parseFloat(uv[1]);
        float v = Float.parseFloat(uv[2]);

        return new Vector2f(u, v);
    }
    
    /**
     * Handles "f a b c" and "f a/t b/t c/t", turning 1-based OBJ indices into 0-based ones. Normal
     * indices ("a/t/n", "a//n") are dropped first. With '/', each corner gives two tokens, so
     * "f 1/1 2/2 3/3" yields 3 corners. Without '/', uvIndices is null.
     */
    private static Polygon readFaceInfo(String el) throws Exception
    {
        // First "a//n" loses "//n", then "a/t/n" keeps only "a/t": "f 1/2/3 4/5/6 7/8/9" becomes
        // "f 1/2 4/5 7/8".
        el = el.replaceAll("//[^ ]*", "").replaceAll("(/[^ /]*)/[^ ]*", "$1");
        
        if(el.indexOf('/') != -1)
        {
            el = el.replace('/', ' ');
            
            String[] strs = Parser.cutOnString(el, ' ');
            
            // The leading "f" token is excluded: "f 5/2 6/3 7/4 8/5" gives 9 tokens, so 4 corners
            // with indices 4, 5, 6, 7 and UV indices 1, 2, 3, 4.
            int[] indices = new int[(strs.length - 1) / 2];
            int[] uvIndices = new int[(strs.length - 1) / 2];
            
            for(int i = 0; i < indices.length; i++)
            {
                indices[i] = Integer.parseInt(strs[2 * i + 1]) - 1; 
                uvIndices[i] = Integer.parseInt(strs[2 * i + 2]) - 1;
            }
            
            return new Polygon(indices, uvIndices);
        }
        else
        {
            String[] strs = Parser.cutOnString(el, ' ');
            
            // Every token after "f" is one corner, so faces of any corner count are kept as given.
            int[] indices = new int[strs.length - 1];
            
            for(int i = 0; i < indices.length; i++)
            {
                indices[i] = Integer.parseInt(strs[i + 1]) - 1; 
            }
            
            return new Polygon(indices, null);
        }
    }
}
