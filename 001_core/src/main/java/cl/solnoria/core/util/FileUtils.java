/*
 * Static helpers for whole-file reads and writes, copying, deletion and path tests over
 * java.io.File. Each stream a method opens is closed before it returns, with close errors
 * swallowed. The saveFile and copyFile paths also delete a partly written target on failure, while
 * saveData leaves it in place.
 */
package cl.solnoria.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** this class is an utility to manage files */
public class FileUtils
{
  public static final int EOF = -1;
  public static final String fileSeparator = System.getProperty("file.separator");

  /** not instantiable */
  private FileUtils() { }
  
  /**
   * A missing or unreadable file raises the stream's IOException; a failure while closing is
   * ignored.
   */
  public static Properties loadProperties(String fileName) throws IOException 
  {
    FileInputStream input = null;
    File file = new File(fileName);
    Properties properties = new Properties();
    try {
      input = new FileInputStream(file);
      properties.load(input);
    }
    finally {
      if(input != null) { try{ input.close(); }catch(IOException ioe){} }
    }
    return properties;
  }
  
  public static byte[] loadData(String fileName) throws IOException 
  {
    FileInputStream input = null;
    File file = new File(fileName);
    // A single read must fill the array; if it returns fewer bytes, as when the file shrank after
    // its length was taken, the mismatch IOException is thrown. An empty file reads 0 of 0 bytes
    // and passes.
    byte[] data = new byte[(int)file.length()];
    try {
      input = new FileInputStream(file);
      if(input.read(data) != file.length()) {
        throw new IOException("Unexpected mismatch size.");
      }
    }
    finally {
      if(input != null) { try{ input.close(); }catch(IOException ioe){} }
    }
    return data;
  }
  
  public static void saveData(String fileName, byte[] data) throws IOException 
  {
    saveData(fileName, data, 0, data.length);
  }
  
  public static void saveData(String fileName, byte[] data, int offset, int length) throws IOException 
  {
    FileOutputStream output = null;
    File file = new File(fileName);
    try {
      // FileOutputStream truncates any existing file; if the write fails, the partial file stays.
      output = new FileOutputStream(file);
      output.write(data, offset, length);
    }
    finally {
      if(output != null) { try{ output.close(); }catch(IOException ioe){} }
    }
  }
  
  public static long lastModified(String fileName) 
  {
    File file = new File(fileName);
    return file.lastModified();
  }
  
  /**
   * File.delete() returns false instead of throwing, so that result becomes an IOException;
   * deleteFile does the same with another message.
   */
  public static void remove(String fileName) throws IOException 
  {
    File file = new File(fileName);
    if(file.delete()) return;
    throw new IOException("Cannot remove file '" + fileName + "'.");
  }
  
  public static void removeDir(String dirName) throws IOException 
  {
    FileUtils.removeDir(dirName, false);
  }
  
  public static void removeDir(String dirName, boolean debug) throws IOException 
  {
    FileUtils.removeDir(new File(dirName), debug);
  }
  
  public static void removeDir(java.io.File dir) throws IOException 
  {
    FileUtils.removeDir(dir, false);
  }

  /**
   * Deletes depth first: files go as they are listed, and subdirectories are emptied by recursion
   * before dir itself is removed. The first entry that cannot be removed stops the walk with an
   * IOException, and whatever was already deleted stays gone.
   */
  public static void removeDir(java.io.File dir, boolean debug) throws IOException 
  {
    java.io.File[] entries = dir.listFiles();
    // listFiles() returns null when dir is not a directory or cannot be read.
    if(entries == null) throw new IOException("Cannot list directory '" + dir + "'.");
    for(int i=0; i<entries.length; i++) {
      if(entries[i].isFile()) {
        if(entries[i].delete()) {
          if(debug) {
            System.out.println(entries[i] + " removed.");
          }
          continue;
        }
        throw new IOException("Cannot remove file '" + entries[i] + "'.");
      }
      // Any entry that is not a regular file, such as a subdirectory, is handled as a directory.
      removeDir(entries[i], debug);
    }
    if(dir.delete()) {
      if(debug) {
        System.out.println(dir + " removed.");
      }
      return;
    }
    throw new IOException("Cannot remove directory '" + dir + "'.");
  }
  
  public static boolean isDirectory(String dirName) 
  {
    return _isDirectory(dirName, false, false);
  }
  
  public static boolean isReadWriteDirectory(String dirName) 
  {
    return _isDirectory(dirName, true, true);
  }
  
  public static boolean isReadDirectory(String dirName) 
  {
    return _isDirectory(dirName, true, false);
  }
  
  /**
   * Existence and type are checked first; the flags then add canRead and canWrite tests, e.g.
   * isReadDirectory passes readable true and writable false.
   */
  private static boolean _isDirectory(String dirName, boolean readable, boolean writable) 
  {
    File dir = new File(dirName);
    boolean test = dir.exists() && dir.isDirectory();
    if(test == false) return false;
    if(readable && !dir.canRead()) return false;
    if(writable && !dir.canWrite()) return false;
    return true;
  }

  public static boolean isFile(String fileName) 
  {
    return _isFile(fileName, false, false);
  }
  
  public static boolean isReadWriteFile(String fileName) 
  {
    return _isFile(fileName, true, true);
  }
  
  public static boolean isReadFile(String fileName) 
  {
    return _isFile(fileName, true, false);
  }
  
  private static boolean _isFile(String fileName, boolean readable, boolean writable) 
  {
    File file = new File(fileName);
    boolean test = file.exists() && file.isFile();
    if(test == false) return false;
    if(readable && !file.canRead()) return false;
    if(writable && !file.canWrite()) return false;
    return true;
  }

  public static String getBaseName(String pathName) 
  {
    File file = new File(pathName);
    return file.getName();
  }

  public static void copyFileToDirectory(String inputFileName, String dirName) throws IOException 
  {
    // Keeps the source file name, e.g. "/a/b.txt" and "/out" give "/out/b.txt" where the separator
    // is a slash.
    String outputFileName = dirName + fileSeparator + getBaseName(inputFileName);
    copyFile(inputFileName, outputFileName);
  }
  
  public static void copyFile(String inputFileName, String outputFileName) throws IOException 
  {  
    // Both streams buffer 16 KiB, and the loop moves up to one block per read until EOF.
    final int BLOCK_SIZE = 16 * 1024;
    BufferedInputStream input = null;
    BufferedOutputStream output = null;
    try {
      input = new BufferedInputStream(new FileInputStream(inputFileName), BLOCK_SIZE);
      output = new BufferedOutputStream(new FileOutputStream(outputFileName), BLOCK_SIZE);
      byte[] buffer = new byte[BLOCK_SIZE];
      int nbytes;
      while((nbytes = input.read(buffer, 0, BLOCK_SIZE)) != EOF) {
        output.write(buffer, 0, nbytes);
      }
      input.close();
      output.close();
    }
    catch(IOException ioe) {
      // If the output was never opened, nothing is deleted, so an existing target stays untouched
      // when opening failed.
      try{ if(input != null) input.close(); }catch(IOException ee){}
      try{ 
        if(output != null) { 
          output.close(); 
          // Removes the partly copied target so that a failed copy leaves no truncated file.
          new File(outputFileName).delete();
        }
      }
      catch(IOException ee){}
      throw ioe;
    }
  }
  
  public static byte[] loadFile(String inputFileName) throws IOException 
  {
    BufferedInputStream input = null;
    try {
      File file = new File(inputFileName);
      // The length is taken once; one read must return exactly that many bytes or the method
      // throws.
      int length = (int)file.length();
      byte[] buffer = new byte[length];
      // the buffer size must be positive, also for empty files
      input = new BufferedInputStream(new FileInputStream(file), Math.max(length, 1));
      if(input.read(buffer, 0, length) != length) {
        throw new IOException("cannot read file '" + inputFileName + "'.");
      }
      input.close();
      return buffer;
    }
    catch(IOException ioe) {
      try{ if(input != null) input.close(); }catch(IOException ee){}
      throw ioe;
    }
  }
  
  public static void saveFile(String outputFileName, byte[] data) throws IOException 
  {
    saveFile(outputFileName, data, 0, data.length);
  }
  
  public static void saveFile(String outputFileName, byte[] data, int offset, int length) throws IOException 
  {  
    BufferedOutputStream output = null;
    try {
      // the buffer size must be positive, also for empty data
      output = new BufferedOutputStream(new FileOutputStream(outputFileName), Math.max(length, 1));
      output.write(data, offset, length);
      // Closing flushes the buffered bytes, so a write error can first appear here and still
      // reaches the catch that deletes the file.
      output.close();
    }
    catch(IOException ioe) {
      try{ 
        if(output != null) { 
          output.close(); 
          new File(outputFileName).delete();
        }
      }
      catch(IOException ee){}
      throw ioe;
    }
  }
  
  public static void deleteFile(String fileName) throws IOException 
  {
    File file = new File(fileName);
    boolean deleted = file.delete();
    if(deleted == false) {
      throw new IOException("File '" + fileName + "' cannot be deleted.");
    }
  }

  public static void createDirectory(String dirName) throws IOException 
  {
    // An existing directory counts as success; mkdir() creates only the last path level, so a
    // missing parent, or a regular file with that name, ends in IOException.
    if(isDirectory(dirName) == true) return;
    File dir = new File(dirName);
    if(dir.mkdir()) return;
    throw new IOException("Cannot create directory '" + dirName + "'.");
  }
  
}
