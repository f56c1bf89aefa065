package com.nordanix.statusdownloader.model;

/**
 * Only the path is stored; setType and setLabel discard their argument.
 */
public class MediaItem {

    private String path;

    public String getPath(){
        return path;
    }

    public void setType(String type){
        // the value is not kept
    }

    public void setLabel(String label){
        // the value is not kept
    }

    public void setPath(String path){
         this.path = path;
    }
}
