/*
 * Wraps a path that must be a directory when the object is built and lists its contents as File
 * objects, optionally descending into subdirectories. Every public getEntries overload forwards to
 * one private recursive walk, defaulting to no recursion, no directory entries and a filter that
 * accepts every name.
 */
package cl.solnoria.core.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class Directory extends java.io.File
{
  private static final long serialVersionUID = -5233358973170339076L;

  private static FilenameFilter allFileNameFilter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return true;
    }
  };
  
  public Directory(String dirName) 
  {
    super(dirName);
    if(!isDirectory()) {
      throw new IllegalArgumentException("'" + dirName + "' is not a directory.");
    }
  }
  
  public java.io.File[] getEntries(FilenameFilter filter) 
  { 
    return getEntries(false, false, filter); 
  }
  
  public java.io.File[] getEntries() 
  { 
    return getEntries(false, false, allFileNameFilter); 
  }
  
  public java.io.File[] getEntries(boolean recursive) 
  { 
    return getEntries(recursive, false, allFileNameFilter); 
  }
  
  public java.io.File[] getEntries(boolean recursive, boolean includeDirs) 
  { 
    return getEntries(recursive, includeDirs, allFileNameFilter); 
  }
  
  public java.io.File[] getEntries(boolean recursive, boolean includeDirs, FilenameFilter filter) 
  {
    // Starts the walk at this directory; the order of the result follows File.list(), whose order
    // the platform does not fix.
    List entries = getEntries(this, recursive, includeDirs, filter);
    return (java.io.File[])entries.toArray(new java.io.File[0]);
  }
  
  private List getEntries(File dir, boolean recursive, boolean includeDirs, FilenameFilter filter) 
  {
    List entries = new ArrayList();
    String[] names = dir.list();
    // an unreadable directory adds nothing
    if(names == null) return entries;
    for(int i=0; i<names.length; i++) {
      File entry = new File(dir, names[i]);
      // Directories bypass the filter: they are added only when includeDirs is set and entered
      // only when recursive is set, each one added before its own contents.
      if(entry.isDirectory()) {
        if(includeDirs) {
          entries.add(entry);
        }
        if(recursive) {
          entries.addAll(getEntries(entry, recursive, includeDirs, filter));
        }
      }
      else {
        // The filter receives the entry's parent directory, not the root of the walk, plus the
        // bare name.
        if(filter.accept(dir, names[i])) {
          entries.add(entry);
        }
      }
    }
    return entries;
  }
}
