/*
 * Finds morph names by scanning the classpath for files ending in ".geo.json" under
 * assets/camorpher/geo/entity and keeping each file name without that suffix. loadMorphs drives
 * the scan. getAllGeoFilesFromResource reads the first matching resource as a directory or as a
 * jar filesystem, then always merges in getAllGeoFilesAlternative, which reads every matching
 * classpath URL and opens jars as zip files. Each pass collects into a set, so a path string found
 * twice is kept once. Callers read the result through getDetectedMorphs once loadMorphs has run.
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
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.wellefen.camorpher.caMorpher;

public class MorphLoader {
    
    public static final MorphLoader INSTANCE = new MorphLoader();
    
    /**
     * Names appear in the order the path set yields them, which a HashSet leaves unspecified;
     * because this is a list, two files with the same name in different subfolders give that name
     * twice.
     */
    private final List<String> detectedMorphs = new ArrayList<>();
    
    public void loadMorphs() {
        // Clearing first makes each call a full rescan rather than an append; if the scan throws,
        // the list keeps only the names added before the failure.
        detectedMorphs.clear();
        
        try {
            String resourcePath = "assets/camorpher/geo/entity";
            List<String> geoFiles = getAllGeoFilesFromResource(resourcePath);
            
            for (String geoFile : geoFiles) {
                String morphName = extractMorphName(geoFile);
                // Null comes only from paths without the suffix, which the scanners already filter
                // out; an empty name comes from a file named just ".geo.json" and is skipped.
                if (morphName != null && !morphName.isEmpty()) {
                    detectedMorphs.add(morphName);
                }
            }
        } catch (Exception e) {

        }
    }
    
    private List<String> getAllGeoFilesFromResource(String resourcePath) {
        Set<String> allFiles = new HashSet<>();
        ClassLoader classLoader = MorphLoader.class.getClassLoader();
        
        try {
            URL resource = classLoader.getResource(resourcePath);
            if (resource != null) {
                try {
                    URI uri = resource.toURI();
                    if (uri.getScheme().equals("file")) {

                        try (var walk = Files.walk(Paths.get(uri))) {
                            var foundFiles = walk
                                .filter(Files::isRegularFile)
                                .map(Path::toString)
                                .filter(path -> path.endsWith(".geo.json"))
                                .collect(Collectors.toList());
                            allFiles.addAll(foundFiles);
                        }
                    } else if (uri.getScheme().equals("jar")) {

                        // A "jar" URI needs a zip filesystem before paths inside it can be walked.
                        // It may be one that others opened and still use, so it is left open and
                        // reused by later scans.
                        try {
                            FileSystem fs = openFileSystem(uri);
                            Path pathInJar = fs.getPath(resourcePath);
                            if (Files.exists(pathInJar)) {
                                try (var walk = Files.walk(pathInJar)) {
                                    var foundFiles = walk
                                        .filter(Files::isRegularFile)
                                        .map(path -> {
                                            String pathStr = path.toString();
                                            // Zip filesystem paths are turned into jar entry form,
                                            // e.g. "/assets/camorpher/geo/entity/fox.geo.json"
                                            // becomes "assets/camorpher/geo/entity/fox.geo.json",
                                            // the same string the zip-file scan produces, so the
                                            // set merges them.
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
                                    allFiles.addAll(foundFiles);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }

        // This runs every time, not only on failure, because getResource above returns just the
        // first match while other classpath entries may hold more models.
        List<String> alternativeFiles = getAllGeoFilesAlternative(resourcePath);
        allFiles.addAll(alternativeFiles);
        
        return new ArrayList<>(allFiles);
    }
    

    /**
     * Reads every classpath URL for the path, not just the first: jar URLs are scanned by opening
     * the jar file directly and file URLs by walking the directory. A second pass repeats the jar
     * scan for the path with a trailing slash, adding to the same set.
     */
    private List<String> getAllGeoFilesAlternative(String resourcePath) {
        Set<String> files = new HashSet<>();
        ClassLoader classLoader = MorphLoader.class.getClassLoader();
        
        try {
            Enumeration<URL> resources = classLoader.getResources(resourcePath);
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                try {
                    if (url.getProtocol().equals("jar")) {
                        String jarPath = url.getPath();
                        if (jarPath.contains("!")) {
                            // The code expects a jar URL path of the form "file:<jar>!/<inside>",
                            // so index 5 skips "file:" and +2 skips "!/"; e.g.
                            // "file:/mods/a.jar!/assets/x" gives jar "/mods/a.jar" and entry
                            // prefix "assets/x".
                            String jarFile = jarPath.substring(5, jarPath.indexOf("!"));
                            String pathInJar = jarPath.substring(jarPath.indexOf("!") + 2);
                            
                            // A literal "+" is escaped before decoding because URLDecoder turns
                            // "+" into a space, while "%20" still becomes a space, e.g.
                            // "my+mod%20a.jar" decodes to "my+mod a.jar".
                            try (ZipFile zipFile = new ZipFile(
                                    URLDecoder.decode(jarFile.replace("+", "%2B"), "UTF-8"))) {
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
                    } else if (url.getProtocol().equals("file")) {

                        try {
                            Path path = Paths.get(url.toURI());
                            if (Files.exists(path)) {
                                try (var walk = Files.walk(path)) {
                                    var foundFiles = walk
                                        .filter(Files::isRegularFile)
                                        .map(Path::toString)
                                        .filter(p -> p.endsWith(".geo.json"))
                                        .collect(Collectors.toList());
                                    files.addAll(foundFiles);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                    // Logging and moving on lets one unreadable URL lose only its own models while
                    // the loop continues with the rest.
                    caMorpher.LOGGER.warn("Could not read morphs from {}", url, e);
                }
            }
        } catch (Exception e) {

        }
        

        try {
            // Its matches go into the same set, so entries already found in the first pass are not
            // repeated.
            Enumeration<URL> allResources = classLoader.getResources("assets/camorpher/geo/entity/");
            while (allResources.hasMoreElements()) {
                URL url = allResources.nextElement();
                if (url.getProtocol().equals("jar")) {
                    String jarPath = url.getPath();
                    if (jarPath.contains("!")) {
                        String jarFile = jarPath.substring(5, jarPath.indexOf("!"));
                        String pathInJar = "assets/camorpher/geo/entity/";
                        
                        try (ZipFile zipFile = new ZipFile(
                                URLDecoder.decode(jarFile.replace("+", "%2B"), "UTF-8"))) {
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

        }
        
        return new ArrayList<>(files);
    }
    
    /**
     * Reuses the zip filesystem for the URI if one is open, otherwise creates it; if one appears
     * between the two calls, newFileSystem throws FileSystemAlreadyExistsException and the
     * existing one is fetched instead.
     */
    private FileSystem openFileSystem(URI uri) throws IOException {
        try {
            return FileSystems.getFileSystem(uri);
        } catch (FileSystemNotFoundException e) {
            try {
                return FileSystems.newFileSystem(uri, Collections.emptyMap());
            } catch (FileSystemAlreadyExistsException ignored) {
                return FileSystems.getFileSystem(uri);
            }
        }
    }
    
    /**
     * Keeps the text after the last "/", or after the last backslash when there is no "/", so jar
     * entry names and backslash-separated paths both work; it then drops the 9-character
     * ".geo.json", e.g. "C:\res\fox.geo.json" gives "fox".
     */
    private String extractMorphName(String filePath) {
        String fileName = filePath.contains("/") ? 
            filePath.substring(filePath.lastIndexOf("/") + 1) : 
            filePath.contains("\\") ? 
                filePath.substring(filePath.lastIndexOf("\\") + 1) : 
                filePath;
        
        if (fileName.endsWith(".geo.json")) {
            return fileName.substring(0, fileName.length() - 9);
        }
        
        return null;
    }
    
    /**
     * Returns a copy, so callers cannot change the loader's list, and later loadMorphs calls leave
     * lists already handed out unchanged.
     */
    public List<String> getDetectedMorphs() {
        return new ArrayList<>(detectedMorphs);
    }
}
