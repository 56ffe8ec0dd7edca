/*
 * Lists files on external storage and turns them into JSON array strings for the web page.
 * loadFileString lists one directory's direct children for browsing. load walks the tree from
 * rootPath and collects video files into the shared static list files, which mediaListToString
 * then serialises. Because load only appends, clear must be called before it to avoid duplicate
 * entries.
 */
package com.evririo.android.filemanager;

import android.os.Environment;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class FileManager {
    public static String[] videoExtensions = new String[]{"mp4","avi","3gp"};
    /**
     * Read once at class load; ConnectService also sends it to the page as the starting folder.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static File rootFile = new File(rootPath);
    /**
     * Static and shared: filled by load_Directory_Files, emptied by clear.
     */
    public static ArrayList<File> files = new ArrayList<File>();

    public static void load(){
        load_Directory_Files(rootFile);
    }

    public static void load_Directory_Files(File file){
        File[] files_list = file.listFiles();
        // An unreadable directory (null) or an empty one ends this branch of the walk.
        if (files_list==null || files_list.length<=0)
            return;
        for(int j=0;j<files_list.length;j++){
            if(!files_list[j].isDirectory()){
                // Keep files with a video extension
                String lwcName = files_list[j].getName().toLowerCase();
                for (String ve :videoExtensions){
                    // The suffix test has no dot, so "clip.MP4" matches after lowering the case,
                    // and so does any name that simply ends in these letters.
                    if (lwcName.endsWith(ve)){
                        files.add(files_list[j]);
                        break;
                    }
                }
            }else {
                // Directories holding a .nomedia file are skipped together with all of their
                // subfolders.
                File check = new File(files_list[j].getAbsolutePath()+File.separator+".nomedia");
                if (!check.exists()){
                    load_Directory_Files(files_list[j]);
                }
            }
        }
    }

    public static File[] loadFile(String ParentDirectory){
        return new File(ParentDirectory).listFiles();
    }

    public static String loadFileString(String ParentPath){
        File[] files_list = new File(ParentPath).listFiles();
        String jSon="[";
        // A missing, unreadable or empty directory gives "[]" with no entries.
        if (files_list==null || files_list.length<=0){
            return "[]";
        }
        for(int j=0;j<files_list.length;j++){
            Log.d("Files", "FileName:" + files_list[j].getName());
            String name = files_list[j].getName();
            try{
                if (files_list[j].isFile())
                    Log.d("extension",name.substring(name.lastIndexOf(".")+1, name.length()));
                // Entries whose absolute path contains a backtick are left out of the listing.
                if(files_list[j].getAbsolutePath().contains("`")){
                    continue;
                }
                jSon += "{ \"name\": "+JSONObject.quote(files_list[j].getName());
                // isFile, size and lastModified are emitted as JSON strings, for example "true"
                // and "1024", not as booleans or numbers.
                jSon += ", \"isFile\": \""+files_list[j].isFile()+"\"";
                jSon += ", \"path\": "+JSONObject.quote(files_list[j].getPath());
                jSon += ", \"abPath\": "+JSONObject.quote(files_list[j].getAbsolutePath());
                jSon += ", \"folder\": "+JSONObject.quote(files_list[j].getParentFile().getAbsolutePath());
                jSon += ", \"folderName\": "+JSONObject.quote(files_list[j].getParentFile().getName());

                jSon += ", \"size\": \""+files_list[j].length()+"\"";
                jSon += ", \"lastModified\": \""+files_list[j].lastModified()+"\"";
                jSon += ", \"parentPath\": "+JSONObject.quote(ParentPath);
                jSon += "},";
            }
            catch (Exception e){
                Log.d("extension",e.getMessage());
            }
        }
        // Removes the trailing comma. If every entry was skipped, jSon is just "[", its length is
        // 1, nothing is cut, and the result is "[]".
        if (jSon.length()>1)
            jSon = jSon.substring(0,jSon.length()-1);
        jSon += "]";
        return jSon;
    }

    /**
     * Same entry format as loadFileString without parentPath, built from the list collected by
     * load.
     */
    public static String mediaListToString(){
        if(files==null || files.size()<=0) {
            return "[]";
        }
        String jSon = "[";
        for(int j=0;j<files.size();j++){
            Log.d("Files", "FileName:" + files.get(j).getName());
            String name = files.get(j).getName();
            try{
                Log.d("extension",name.substring(name.lastIndexOf(".")+1, name.length()));
                if(files.get(j).getAbsolutePath().contains("`")){
                    continue;
                }
                jSon += "{ \"name\": "+JSONObject.quote(files.get(j).getName());
                jSon += ", \"isFile\": \""+files.get(j).isFile()+"\"";
                jSon += ", \"path\": "+JSONObject.quote(files.get(j).getPath());
                jSon += ", \"abPath\": "+JSONObject.quote(files.get(j).getAbsolutePath());
                jSon += ", \"folder\": "+JSONObject.quote(files.get(j).getParentFile().getAbsolutePath());
                jSon += ", \"folderName\": "+JSONObject.quote(files.get(j).getParentFile().getName());

                jSon += ", \"size\": \""+files.get(j).length()+"\"";
                jSon += ", \"lastModified\": \""+files.get(j).lastModified()+"\"";
                jSon += "},";
            }
            catch (Exception e){
                Log.d("extension",e.getMessage());
            }
        }
        if (jSon.length()>1)
            jSon = jSon.substring(0,jSon.length()-1);
        jSon += "]";
        return jSon;
    }

    public static void clear(){
        // Replaces the list rather than emptying it.
        files = new ArrayList<File>();
    }
}
