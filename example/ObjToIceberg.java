import com.synovel.dataiceberg.IcebergLoader;
import com.synovel.dataiceberg.IcebergSaver;
import com.synovel.dataobj.ObjLoader;
import com.synovel.mesh.Mesh3D;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Converts an OBJ file to the binary format, reads it back and prints each mesh's counts.
 * Usage: java -cp target/classes example/ObjToIceberg.java in.obj out.bin texSize
 */
public class ObjToIceberg
{
    public static void main(String[] args) throws Exception
    {
        int texSize = Integer.parseInt(args[2]);
        
        Mesh3D[] meshes = ObjLoader.load(Files.readString(Path.of(args[0])));
        
        Files.write(Path.of(args[1]), IcebergSaver.save(meshes, texSize));
        
        for(Mesh3D mesh : IcebergLoader.loadMeshes(Files.readAllBytes(Path.of(args[1])), texSize))
        {
            System.out.println(mesh.getName() + ": " + mesh.getVertexes().length + " vertices, "
                + mesh.getUVS().length + " UVs, " + mesh.getPolygon3V().length + " triangles, "
                + mesh.getPolygon4V().length + " quads");
        }
    }
}
