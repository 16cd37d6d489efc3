/*
 * Opens files by URL through FileBrowser and keeps each handle in a table keyed by URL, so the
 * handle made on the first request for a URL is reused afterwards. write2 writes a byte array
 * through the handle's output stream and then closes it, while open returns the handle itself for
 * the caller to read. Both throw RETURN_DENY when the stored handle reports isOpen().
 */
package cache;

import app.render.FileBrowser;
import java.io.IOException;
import java.util.Hashtable;

public final class FileStore
{
    /**
     * The handle made by whichever method sees a URL first is reused by both methods, whatever
     * open mode it was made with.
     */
    private Hashtable files = new Hashtable(1);
    
    public final void write2(String url, byte[] data) throws IOException
    {
        FileBrowser file = new FileBrowser();
        
        if (!files.containsKey(url)) {
            if (!file.open(url, 3)) {
                throw new IOException("RETURN_OPEN_ERROR");
            }
            
            files.put(url, file);
        }
        
        file = (FileBrowser) files.get(url);

        if (!file.isOpen()) {
            try {
                // close runs in finally, so the handle is closed after both a successful and a
                // failed write; any write error is rethrown as RETURN_WRITE_ERROR.
                file.openOutputStream().write(data);
            } catch (IOException e) {
                String error = "write exception:" + e.getMessage();
                throw new IOException("RETURN_WRITE_ERROR");
            } finally {
                file.close();
            }
        } else {
            throw new IOException("RETURN_DENY");
        }
        
    }
    
    public final Object open(String url) throws IOException
    {
        FileBrowser file = new FileBrowser();
        
        if (!files.containsKey(url)) {
            if (!file.open(url, 1)) {
                throw new IOException("RETURN_OPEN_ERROR");
            }
            files.put(url, file);
        }
        
        file = (FileBrowser) files.get(url);

        if (!file.isOpen()) {
            return file;
        } else {
            throw new IOException("RETURN_DENY");
        }
    }
}
