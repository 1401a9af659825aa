package com.zaltaren.util;

/**
 * A sticker pack of the library: its title, the file to download, the folder it goes into and
 * the text saved beside it as data.txt.
 */
public class LibraryItem {
    public String title;
    public String fileName;
    public String folderName;
    public String data;

    /**
     * The values are stored as given, unchecked, and any of them may be null.
     */
    public LibraryItem(String title, String fileName, String folderName, String data) {
        this.title = title;
        this.fileName = fileName;
        this.folderName = folderName;
        this.data = data;
    }
}
