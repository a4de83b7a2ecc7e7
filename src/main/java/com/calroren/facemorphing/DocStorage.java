/*
 * Builds file locations for morph projects and thumbnails, and lists saved projects. Projects go
 * in a FaceMorph_Projects folder under the app's external files directory, in its Documents
 * subfolder from KitKat on. Thumbnails go in a hidden .Thumbs folder under internal storage. A new
 * name is found by counting up from 1 until a name is free. Only the folder is created on disk, so
 * a caller must write the file before asking again or it gets the same name. Listing returns files
 * from an older public folder followed by those from the current one.
 */
package com.calroren.facemorphing;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DocStorage  {

    /**
     * Folder name shared by the project, thumbnail and old public locations below.
     */
    private static  final String APP_DIR_NAME = "FaceMorph_Projects";


    /**
     * Returns the first free name 'Project N.fmp', counting from 1. With Project 1 and Project 2
     * present the result is Project 3; with only Project 2 present it is Project 1. Returns null
     * when the folder cannot be made.
     */
    static Uri getNewDocUri(Context aContext){
            File mydir;

            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.KITKAT) {
                mydir = new File(aContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) , APP_DIR_NAME);
            }
            else
            {
                mydir = new File(aContext.getExternalFilesDir(null) , APP_DIR_NAME);
            }



            int number =1;

        if (!mydir.exists())    {

            if(!mydir.mkdirs()){
                return null;
            }
        }


                File result;
            do {
                result = new File(mydir, "Project "+Integer.toString(number)+".fmp");
                number++;
            }while (result.exists());

            return Uri.fromFile(result);

    }
    /**
     * Uses the same search as getNewDocUri, but for 'Thumb <aNumber>_<n>.jpg', so thumbnails for
     * one aNumber get a second counter. For example, with Thumb 4_1.jpg present, aNumber 4 gives
     * Thumb 4_2.jpg. Returns null if the folder cannot be made.
     */
    static Uri getNewThumbUri(Context aContext, int aNumber){
        File mydir;

        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.KITKAT) {
            mydir = new File(aContext.getFilesDir() , APP_DIR_NAME+"/.Thumbs");
        }
        else
        {
            mydir = new File(aContext.getFilesDir() , APP_DIR_NAME+"/.Thumbs");
        }



        int number =1;

        if (!mydir.exists())    {

            if(!mydir.mkdirs()){
                return null;
            }
        }


        File result;
        do {
            result = new File(mydir, "Thumb "+Integer.toString(aNumber)+"_"+Integer.toString(number)+".jpg");
            number++;
        }while (result.exists());

        return Uri.fromFile(result);

    }

    /**
     * Lists .fmp files, newest first, from shared public storage: public Documents from KitKat on,
     * the storage root before that. A missing folder gives an empty list.
     */
    private static ArrayList<Uri> getUrisOld(){
        File mydir;

        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.KITKAT) {
            mydir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS ) , APP_DIR_NAME);
        }
        else
        {
            mydir = new File(Environment.getExternalStorageDirectory() , APP_DIR_NAME);
        }
        ArrayList<Uri> result = new ArrayList<Uri>();
        if (!mydir.exists())    {
            return result;
        }

        String[] list = mydir.list();
        int count = list.length;
        ArrayList<File> names = new ArrayList<File>();
        for(int i= 0; i< count; i++){
            if  (list[i].endsWith(".fmp")){
                names.add(  new File( mydir,list[i]));
            }
        }


        // newest first
        Collections.sort(names, new Comparator<File>() {
            @Override
            public int compare( File o1,  File o2) {
                // Sorts by descending modification time so the most recently saved project comes
                // first; equal times compare as 0.
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }

            }
        });

        count = names.size();
        for(int i= 0; i< count; i++){

                result.add(  Uri.fromFile(names.get(i)));
        }



        return result;
    }


    /**
     * Starts from the old public-folder list and appends this folder's projects. Each group is
     * sorted newest first on its own, so the combined list is not in one single time order.
     */
    public static  ArrayList<Uri> getUris(Context aContext){
        File mydir;

        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.KITKAT) {
            mydir = new File(aContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) , APP_DIR_NAME);
        }
        else
        {
            mydir = new File(aContext.getExternalFilesDir(null) , APP_DIR_NAME);
        }
        ArrayList<Uri> result = getUrisOld();
        if (!mydir.exists())    {
            return result;
        }

        String[] list = mydir.list();
        int count = list.length;
        ArrayList<File> names = new ArrayList<File>();
        for(int i= 0; i< count; i++){
            if  (list[i].endsWith(".fmp")){
                names.add(  new File( mydir,list[i]));
            }
        }


        // newest first
        Collections.sort(names, new Comparator<File>() {
            @Override
            public int compare( File o1,  File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }

            }
        });

        count = names.size();
        for(int i= 0; i< count; i++){

            result.add(  Uri.fromFile(names.get(i)));
        }



        return result;
    }


}
