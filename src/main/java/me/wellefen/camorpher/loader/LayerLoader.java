/*
 * Finds model files ending in ".geo.json" under two asset folders, and ".png" textures under one
 * folder, on the classpath, whether the resources sit in plain directories or inside jars.
 * loadLayers collects paths through getAllGeoFilesFromResource, which walks the first URL found
 * (as a directory or through a zip FileSystem) and then always adds the results of
 * getAllGeoFilesAlternative's ZipFile scan. extractLayerName turns each path into a bare name, and
 * a HashSet merges duplicates from both routes and both folders. The names are kept on the shared
 * INSTANCE, so getDetectedLayers is empty until loadLayers has run. getAvailableTextures rescans
 * for texture names independently of that list. Most read errors are swallowed, so a failure
 * yields fewer names rather than an exception.
 */
package me.wellefen.camorpher.loader;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.wellefen.camorpher.caMorpher;

public class LayerLoader {
   /**
    * Single shared instance; the detected layer list lives only here.
    */
   public static final LayerLoader INSTANCE = new LayerLoader();
   
   /**
    * Filled from a HashSet, so its order is neither sorted nor guaranteed to repeat between runs.
    */
   private final List<String> detectedLayers = new ArrayList<>();

   public void loadLayers() {
      // Clearing first makes each call a full replacement rather than an append; the new names are
      // only added after both folders have been scanned.
      this.detectedLayers.clear();
      // A layer found in both folders or by both scan routes appears once, e.g.
      // "geo/entity/layer/wings.geo.json" and "geo/layers/wings.geo.json" both give "wings".
      HashSet<String> allLayers = new HashSet<>();
      
      try {
         // Search layers in assets/camorpher/geo/entity/layer/
         String entityLayerPath = "assets/camorpher/geo/entity/layer";
         // The list may mix absolute file system paths and jar entry names; extractLayerName
         // accepts both kinds of separator.
         List<String> entityLayerFiles = this.getAllGeoFilesFromResource(entityLayerPath);
         for (String geoFile : entityLayerFiles) {
            // Null marks a path without the ".geo.json" suffix; an empty name comes from a file
            // called exactly ".geo.json".
            String layerName = this.extractLayerName(geoFile);
               if (layerName != null && !layerName.isEmpty()) {
                  allLayers.add(layerName);
            }
         }
         
         // Search layers in assets/camorpher/geo/layers/
         String layersPath = "assets/camorpher/geo/layers";
         List<String> layersFiles = this.getAllGeoFilesFromResource(layersPath);
         for (String geoFile : layersFiles) {
            String layerName = this.extractLayerName(geoFile);
               if (layerName != null && !layerName.isEmpty()) {
                  allLayers.add(layerName);
               }
         }
         
         // Convert Set to List
         detectedLayers.addAll(allLayers);
      } catch (Exception e) {
         // Error detecting layers
      }
   }
   
   /**
    * Union of two lookups: the single URL from getResource, plus everything
    * getAllGeoFilesAlternative finds through ZipFile.
    */
   private List<String> getAllGeoFilesFromResource(String resourcePath) {
      HashSet<String> allFiles = new HashSet<>();
      ClassLoader classLoader = LayerLoader.class.getClassLoader();
      
      try {
         // Method 1: Search using ClassLoader
         URL resource = classLoader.getResource(resourcePath);
         // getResource returns only the first classpath match; other jars holding the same folder
         // are covered by the alternative scan.
         if (resource != null) {
            try {
               URI uri = resource.toURI();
               // A "file" URL points at an unpacked directory; Files.walk descends into subfolders
               // as well.
               if (uri.getScheme().equals("file")) {
                  // File in local file system (development)
                  List<String> foundFiles;
                  try (Stream<Path> walk = Files.walk(Paths.get(uri))) {
                     foundFiles = walk.filter(candidate -> Files.isRegularFile(candidate))
                             .map(Path::toString)
                             .filter(path -> path.endsWith(".geo.json"))
                             .collect(Collectors.toList());
                  }
                  // These are absolute OS paths, with backslashes on Windows, not the
                  // slash-separated names a jar entry has.
                  allFiles.addAll(foundFiles);
               } else if (uri.getScheme().equals("jar")) {
                  // Resource inside jar
                  FileSystem fs = null;
                  try {
                     // Reuses a file system already registered for this jar URI when one is open;
                     // otherwise creates one.
                     fs = openFileSystem(uri);
                     // A relative path inside the zip file system, resolved against the jar's
                     // root.
                     Path pathInJar = fs.getPath(resourcePath);
                     if (Files.exists(pathInJar)) {
                        List<String> foundFiles;
                        try (Stream<Path> walk = Files.walk(pathInJar)) {
                           foundFiles = walk.filter(candidate -> Files.isRegularFile(candidate))
                                   .map(path -> {
                                      // Normalises paths to jar entry form, e.g.
                                      // "/assets/camorpher/geo/layers/wings.geo.json" becomes
                                      // "assets/camorpher/geo/layers/wings.geo.json", so the same
                                      // file found by the ZipFile scan is the identical string and
                                      // collapses in the set.
                                      String pathStr = path.toString();
                                      // Anything up to and including a "!" separator is dropped
                                      // before the leading slash is handled.
                                      if (pathStr.contains("!")) {
                                         pathStr = pathStr.substring(pathStr.indexOf("!") + 1);
                                      }
                                      if (pathStr.startsWith("/")) {
                                         pathStr = pathStr.substring(1);
                                      }
                                      return pathStr;
                                   })
                                   .filter(path -> path.endsWith(".geo.json"))
                                   .collect(Collectors.toList());
                        }
                        allFiles.addAll(foundFiles);
                     }
                  } catch (Exception e) {
                     // Error reading jar
                  } finally {
                     // Only close the filesystem if it isn't the one registered for this URI
                     if (fs != null && fs != FileSystems.getFileSystem(uri)) {
                        // newFileSystem with a URI registers the new file system under that URI,
                        // so fs normally equals the registered one and stays open for later calls
                        // to reuse.
                        try {
                           fs.close();
                        } catch (Exception e) {
                           // Ignore
                        }
                     }
                  }
               }
            } catch (Exception e) {
               // Error processing resource URI
            }
         }
      } catch (Exception e) {
         // Error getting resource
      }
      
      // Method 2: Try using ClassLoader.getResources() for folders
      List<String> alternativeFiles = getAllGeoFilesAlternative(resourcePath);
      // Runs whether or not the first route found anything; only identical strings merge here, and
      // differently written paths to the same file merge later as layer names.
      allFiles.addAll(alternativeFiles);
      
      // Copied into a list in the set's unspecified order.
      return new ArrayList<>(allFiles);
   }
   
   /**
    * For each classpath root holding resourcePath, reads jars directly with ZipFile and walks
    * plain directories. It then rescans the two fixed layer folders in every jar regardless of
    * resourcePath, so in jars each call returns files from both folders.
    */
   private List<String> getAllGeoFilesAlternative(String resourcePath) {
      HashSet<String> files = new HashSet<>();
      ClassLoader classLoader = LayerLoader.class.getClassLoader();
      
      try {
         // Intentar obtener todos los recursos que coincidan
         Enumeration<URL> resources = classLoader.getResources(resourcePath);
         if (resources.hasMoreElements()) {
            // Intentar leer directamente desde el jar si es posible
            while (resources.hasMoreElements()) {
               URL url = resources.nextElement();
               try {
                  if (url.getProtocol().equals("jar")) {
                     String jarPath = url.getPath();
                     if (jarPath.contains("!")) {
                        // A jar URL path looks like
                        // "file:/mods/x.jar!/assets/camorpher/geo/layers"; dropping the first five
                        // characters ("file:") and cutting at "!" gives "/mods/x.jar".
                        String jarFile = jarPath.substring(5, jarPath.indexOf("!"));
                        // From the same example this yields "assets/camorpher/geo/layers", the
                        // prefix compared against each entry name.
                        String pathInJar = jarPath.substring(jarPath.indexOf("!") + 2); // Skip "!/"
                        
                        // The jar path in the URL is percent-encoded, so it is decoded before
                        // opening it as a file; a literal "+" stays a plus, not a space.
                        ZipFile zipFile = new ZipFile(URLDecoder.decode(jarFile.replace("+", "%2B"), "UTF-8"));
                        try {
                           Enumeration<? extends ZipEntry> entries = zipFile.entries();
                           
                           while (entries.hasMoreElements()) {
                              ZipEntry entry = entries.nextElement();
                              String entryName = entry.getName();
                              
                              // Entry names are full paths from the jar root, so files in nested
                              // subfolders under the prefix also match.
                              if (entryName.startsWith(pathInJar) && 
                                  entryName.endsWith(".geo.json") && 
                                  !entry.isDirectory()) {
                                 files.add(entryName);
                              }
                           }
                        } finally {
                           // Closed in finally so the jar handle is released even if reading the
                           // entries throws.
                           zipFile.close();
                        }
                     }
                  } else if (url.getProtocol().equals("file")) {
                     // Si es un directorio local, usar Files.walk
                     try {
                        // Same walk as the directory branch of the first route; results are
                        // absolute paths.
                        Path path = Paths.get(url.toURI());
                        if (Files.exists(path)) {
                           List<String> foundFiles;
                           try (Stream<Path> walk = Files.walk(path)) {
                              foundFiles = walk.filter(candidate -> Files.isRegularFile(candidate))
                                      .map(Path::toString)
                                      .filter(p -> p.endsWith(".geo.json"))
                                      .collect(Collectors.toList());
                           }
                           files.addAll(foundFiles);
                        }
                     } catch (Exception e) {
                        // Error procesando path
                     }
                  }
               } catch (Exception e) {
                  // Caught per URL, so one unreadable root is logged with its URL and the
                  // remaining roots are still scanned.
                  caMorpher.LOGGER.warn("Could not read layers from {}", url, e);
               }
            }
         }
      } catch (Exception e) {
         // Error obteniendo recursos
      }
      
      // También intentar una búsqueda más amplia usando getResources con el patrón completo
      try {
         // Leer directamente el jar para cada carpeta de capas conocida
         Enumeration<URL> entityLayerResources = classLoader.getResources("assets/camorpher/geo/entity/layer/");
         // Only jar URLs are handled in this pass; plain directories were covered above.
         while (entityLayerResources.hasMoreElements()) {
            URL url = entityLayerResources.nextElement();
            if (url.getProtocol().equals("jar")) {
               String jarPath = url.getPath();
               if (jarPath.contains("!")) {
                  String jarFile = jarPath.substring(5, jarPath.indexOf("!"));
                  // The prefix is fixed rather than taken from the URL, since the folder name is
                  // already known.
                  String pathInJar = "assets/camorpher/geo/entity/layer/";
                  
                  // Same decoding as in the first loop: "+" is protected as "%2B" so URLDecoder
                  // keeps it, e.g. "my+mod%20a.jar" becomes "my+mod a.jar".
                  ZipFile zipFile = new ZipFile(URLDecoder.decode(jarFile.replace("+", "%2B"), "UTF-8"));
                  try {
                     Enumeration<? extends ZipEntry> entries = zipFile.entries();
                     
                     while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String entryName = entry.getName();
                        
                        if (entryName.startsWith(pathInJar) && 
                            entryName.endsWith(".geo.json") && 
                            !entry.isDirectory()) {
                           files.add(entryName);
                        }
                     }
                  } finally {
                     zipFile.close();
                  }
               }
            }
         }
         
         // Also search in assets/camorpher/geo/layers/
         Enumeration<URL> layersResources = classLoader.getResources("assets/camorpher/geo/layers/");
         // Second fixed folder; try-with-resources closes each ZipFile just as the finally blocks
         // above do.
         while (layersResources.hasMoreElements()) {
            URL url = layersResources.nextElement();
            if (url.getProtocol().equals("jar")) {
               String jarPath = url.getPath();
               if (jarPath.contains("!")) {
                  String jarFile = jarPath.substring(5, jarPath.indexOf("!"));
                  String pathInJar = "assets/camorpher/geo/layers/";
                  
                  try (ZipFile zipFile = new ZipFile(URLDecoder.decode(jarFile.replace("+", "%2B"), "UTF-8"))) {
                     Enumeration<? extends ZipEntry> entries = zipFile.entries();
                     
                     while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String entryName = entry.getName();
                        
                        if (entryName.startsWith(pathInJar) && 
                            entryName.endsWith(".geo.json") && 
                            !entry.isDirectory()) {
                           files.add(entryName);
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // Error obteniendo recursos
      }
      
      // Duplicates between the per-resource scan and the fixed-folder scan have already collapsed
      // in the set.
      return new ArrayList<>(files);
   }
   
   /**
    * Returns a file system for the jar URI, reusing a registered one when possible; the caller
    * decides whether to close it.
    */
   private FileSystem openFileSystem(URI uri) throws IOException {
      try {
         FileSystem existing = FileSystems.getFileSystem(uri);
         // A registered file system is reused only while it is still open; otherwise a new one is
         // created below.
         if (existing.isOpen()) {
            return existing;
         }
      } catch (FileSystemNotFoundException e) {
         // No existe, crear uno nuevo
      }
      
      try {
         return FileSystems.newFileSystem(uri, Collections.emptyMap());
      } catch (FileSystemAlreadyExistsException e) {
         return FileSystems.getFileSystem(uri);
      }
   }
   
   /**
    * Takes the text after the last "/" (or, when the path has none, the last "\"), so
    * "assets/camorpher/geo/layers/wings.geo.json" and "C:\dev\wings.geo.json" both become
    * "wings.geo.json".
    */
   private String extractLayerName(String filePath) {
      String fileName = filePath.contains("/") 
            ? filePath.substring(filePath.lastIndexOf("/") + 1)
            : filePath.contains("\\")
                  ? filePath.substring(filePath.lastIndexOf("\\") + 1)
                  : filePath;
      
      if (fileName.endsWith(".geo.json")) {
         // 9 is the length of ".geo.json", so "wings.geo.json" becomes "wings".
         return fileName.substring(0, fileName.length() - 9);
      } else {
         return null;
      }
   }
   
   public List<String> getDetectedLayers() {
      // A copy, so callers cannot change the stored list; it is empty before loadLayers has run.
      return new ArrayList<>(this.detectedLayers);
   }

   /**
    * Returns texture names without ".png", merged across every classpath root that has the
    * textures folder; it rescans on every call, with nothing cached.
    */
   public List<String> getAvailableTextures(String layerName) {
      List<String> textures = new ArrayList<>();
      HashSet<String> allTextures = new HashSet<>();
      ClassLoader classLoader = LayerLoader.class.getClassLoader();

      try {
         // Buscar texturas en assets/camorpher/textures/layers/
         // Las texturas no son específicas por capa, todas están en la misma carpeta
         String resourcePath = "assets/camorpher/textures/layers";
         // One URL per classpath root that contains the folder.
         Enumeration<URL> resources = classLoader.getResources(resourcePath);
         
         while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            try {
               if (url.getProtocol().equals("jar")) {
                  // Textura en jar
                  String jarPath = url.getPath();
                  if (jarPath.contains("!")) {
                     // Same "file:" and "!" slicing as in the layer scan, yielding the jar's file
                     // path.
                     String jarFile = jarPath.substring(5, jarPath.indexOf("!"));
                     String pathInJar = "assets/camorpher/textures/layers/";
                     
                     ZipFile zipFile = new ZipFile(URLDecoder.decode(jarFile.replace("+", "%2B"), "UTF-8"));
                     try {
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        
                        while (entries.hasMoreElements()) {
                           ZipEntry entry = entries.nextElement();
                           String entryName = entry.getName();
                           
                           if (entryName.startsWith(pathInJar) && 
                               entryName.endsWith(".png") && 
                               !entry.isDirectory()) {
                              // Strips the folder prefix:
                              // "assets/camorpher/textures/layers/red.png" gives "red.png"; an
                              // entry in a subfolder keeps that subfolder in its name.
                              String fileName = entryName.substring(pathInJar.length());
                              // 4 is the length of ".png".
                              String textureName = fileName.substring(0, fileName.length() - 4); // Quitar .png
                              allTextures.add(textureName);
                           }
                        }
                     } finally {
                        // Closed in finally so the jar is released even when reading entries
                        // fails.
                        zipFile.close();
                     }
                  }
               } else if (url.getProtocol().equals("file")) {
                  // Textura en el sistema de archivos
                  try {
                     Path path = Paths.get(url.toURI());
                     if (Files.exists(path)) {
                        try (Stream<Path> walk = Files.walk(path)) {
                           walk.filter(candidate -> Files.isRegularFile(candidate))
                               .filter(p -> p.toString().endsWith(".png"))
                               .forEach(p -> {
                                  // Only the bare file name is kept here, so a nested file
                                  // contributes just its own name.
                                  String fileName = p.getFileName().toString();
                                  String textureName = fileName.substring(0, fileName.length() - 4);
                                  allTextures.add(textureName);
                               });
                        }
                     }
                  } catch (Exception e) {
                     // Error procesando path
                  }
               }
            } catch (Exception e) {
               // Logged per URL, so the remaining roots are still searched.
               caMorpher.LOGGER.warn("Could not read layer textures from {}", url, e);
            }
         }
      } catch (Exception e) {
         // Error obteniendo recursos
      }

      textures.addAll(allTextures);
      // The names come out in the set's unspecified order, not sorted.
      return textures;
   }
}
