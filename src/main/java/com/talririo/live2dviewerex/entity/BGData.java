/*
 * Holds the file name of one background entry in a nested class.
 */
package com.talririo.live2dviewerex.entity;

public class BGData {
    public static class FileData {
        public String file;
    }
}
