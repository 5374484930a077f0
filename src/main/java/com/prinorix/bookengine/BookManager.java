/*
 * Resolves book ids to folders under the files dir and deletes them recursively. init must run
 * before getInstance, which returns null until then; each later call to init replaces the
 * instance. A book counts as downloaded as soon as its folder exists.
 */
package com.prinorix.bookengine;

import android.content.Context;

import java.io.File;

/**
 * Keeps track of the books the engine has stored under the app's files dir ("books/<id>", the
 * folder BookEngineActivity creates), and frees them.
 */
public class BookManager {

    private static BookManager instance;

    private final File booksDir;

    private BookManager(Context context) {
        booksDir = new File(context.getFilesDir(), "books");
    }

    /**
     * The application id names the engine's build; the store itself only needs the files dir.
     */
    public static void init(Context context, String applicationId) {
        instance = new BookManager(context.getApplicationContext());
    }

    public static BookManager getInstance() {
        return instance;
    }

    public boolean isBookDownloaded(String bookId) {
        // True even for an empty or partly written folder, since only existence is checked.
        return new File(booksDir, bookId).exists();
    }

    public void deleteBook(String bookId) {
        delete(new File(booksDir, bookId));
    }

    public void deleteAllBooks() {
        // Null when the books folder does not exist yet, and then nothing is deleted.
        File[] books = booksDir.listFiles();
        if (books != null) {
            for (File book : books) {
                delete(book);
            }
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; a plain file
     * lists as null and is deleted directly, and failures are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
