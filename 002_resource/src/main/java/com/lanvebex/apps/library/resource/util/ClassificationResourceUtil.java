package com.lanvebex.apps.library.resource.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Utility methods for classification resource files and folders.
 */
public class ClassificationResourceUtil {
    private static final XLogger _LOG = XLoggerFactory.getXLogger(ClassificationResourceUtil.class);

    /**
     * API Retrieves the path for 'ClassificationFiles' folder . If the folder
     * doesn't
     * exist then creates the folder.
     *
     * @return The folder path
     * @throws IOException
     */
    public static Path getClassificationDirectoryPath() throws IOException {

        final var _classificationFolderName = "ClassificationFiles";

        // The folder lives under the JVM temp directory and is shared by every call.
        final var _temporaryDirectory = System.getProperty("java.io.tmpdir");

        final var _temporaryClassficationDirectory = Paths.get(_temporaryDirectory, _classificationFolderName);

        Path _classficationFilePath;

        if (!Files.exists(_temporaryClassficationDirectory)) {
            _LOG.info("Classification directory created at {}", _temporaryClassficationDirectory);
            // createDirectories also creates missing parents and does not fail if the folder
            // appeared meanwhile.
            _classficationFilePath = Files.createDirectories(_temporaryClassficationDirectory);

        } else {
            _classficationFilePath = _temporaryClassficationDirectory;
            _LOG.info("Classification directory exists at {}", _classficationFilePath);
        }

        return _classficationFilePath;
    }

	/**
	 * Utility method to recursively delete non empty tree of Directory and/or files
	 * @param file The {@link File} file or folder to delete
	 * @return A boolean indicating if operation is success or not
	 */
	public static boolean deleteDirectory(File file) {
		// listFiles returns null for a plain file, so files go straight to delete.
		File[] allContents = file.listFiles();
		if (allContents != null) {
			for (File childFile : allContents) {
					// Child results are ignored; the returned flag only reflects the top-level
					// delete, which fails if a child remains.
					deleteDirectory(childFile);
			}
		}

		return file.delete();
	}

    /**
     * API which creates a Zip from listOfFiles{ArrayList<File>} provide at
     * destinationPath{String} , rootPath{String} trims this string from each
     * location of files
     * in list listOfFiles{ArrayList<File>} , seperator{String}
     * is required to get folder structure
     * which would be the path of folder where the files were downloaded.
     *
     * @param listOfFiles
     * @param destinationZipFile
     * @param rootPath
     * @param seperator
     * @throws IOException
     */
    public static void createZipForFiles(ArrayList<File> listOfFiles, File destinationZipFile, String rootPath, String seperator) throws IOException {
        FileOutputStream destinationOutputStream = new FileOutputStream(destinationZipFile);
        ZipOutputStream destinationZipOutputStream = new ZipOutputStream(destinationOutputStream);
        FileInputStream fileInputStream = null;

        try {
            // Files are copied in 1 KB chunks.
            byte[] bytes = new byte[1024];
            int bytesRead;
            File fileEntry;
            destinationZipOutputStream.setLevel(Deflater.DEFAULT_COMPRESSION);
            for (int i = 0; i < listOfFiles.size(); i++) {
                fileInputStream = new FileInputStream(listOfFiles.get(i));
                fileEntry = listOfFiles.get(i);
                // Every occurrence of rootPath plus separator is removed, e.g. "/tmp/x/a/b.txt"
                // with "/tmp/x" and "/" gives entry "a/b.txt".
                String entryInZipFolder = fileEntry.getPath().replace(rootPath + seperator, "");
                // Two files giving the same entry name make putNextEntry throw a ZipException.
                destinationZipOutputStream.putNextEntry(new ZipEntry(entryInZipFolder));
                while ((bytesRead = fileInputStream.read(bytes)) > 0) {
                    destinationZipOutputStream.write(bytes, 0, bytesRead);
                }

                destinationZipOutputStream.closeEntry();
                fileInputStream.close();

            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // A failed copy leaves the current file open; closing a closed one does nothing.
            if (fileInputStream != null)
                fileInputStream.close();
            destinationZipOutputStream.close();
        }

    }

}
