/*
 * Lists image files and subdirectories into a shared Vector of StatusInfo entries, with
 * directories placed ahead of files. It also wraps a single FileConnection for reading or writing
 * one file. scanRoots or scanDirectory fills the results. The wrapper must first be opened with
 * open, which sets the path, MIME type and ready flag. After that come openInputStream or
 * openOutputStream, then close. Errors in scanning and closing are swallowed, and the boolean and
 * zero return values report failure.
 */
package app.render;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import com.oblalor.business.model.StatusInfo;

public final class FileBrowser {
    //支持的图片MIME类型
    private static final String[] IMAGE_MIME_TYPES = {"image/png",
            "image/gif", "image/jpeg"};

    //浏览结果集合
    private Vector results;

    public FileBrowser() {
    }

    public FileBrowser(Vector results){
        this.results =results;
    }

    /**
     * 枚举各个根目录
     */
    public final void scanRoots() {
        // Each root is listed only one level deep, because scanDirectory does not recurse into the
        // subdirectories it finds.
        try {
            Enumeration e = FileSystemRegistry.listRoots();
            String root;
            while (e.hasMoreElements()) {
                root = (String) e.nextElement();
                scanDirectory("file:///" + root);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * 枚举目录下的子目录和图片文件
     */
    public final void scanDirectory(String path) {
        FileConnection file = null, conn = null;

        try {
            // The path must end with "/", because entry names are appended to it directly to build
            // child URLs.
            file = (FileConnection) Connector.open(path);
            Enumeration list = file.list();
           
            String temp;
            while (list.hasMoreElements()) {
                temp = (String) list.nextElement();
                // Names keep their case; only the extension check below ignores case.
                temp = temp.trim();
                String newFilePath = new StringBuffer().append(path).append(temp).toString();
                //判断文件结尾是否/，是则它是目录文件
                if (temp.endsWith("/")) {
                    //目录和文件显示方式不同，故需要标识目录
                    addEntry(true, temp, 0, newFilePath, results);
                } else if (temp.toLowerCase().indexOf(".jpg") > 0 || temp.toLowerCase().indexOf(".png") > 0) {
                    // The extension test ignores case and needs the ".jpg" or ".png" to start
                    // after the first character, so a name such as "a.PNG" passes. A second
                    // connection is opened only to read the size.
                    conn = (FileConnection) Connector.open(newFilePath);
                    //取文件大小(K)
                    long fileSize = conn.fileSize();
                    // The size is rounded up to whole kilobytes: 2050 bytes gives 2050/1024 = 2
                    // with a remainder of 2, so 3.
                    int sizeK = (int) fileSize / 1024;
                    //不足1K的部分按1K计
                    if (((int) fileSize % 1024) != 0) {
                        sizeK++;
                    }
                    // The per-file connection is closed and nulled right away, so the finally
                    // block closes only one left open by an exception.
                    try {
                        conn.close();
                    } catch (IOException ioE) {
                    }
                    conn = null;
                    addEntry(false, temp, sizeK, newFilePath, results);
                }
            }

        } catch (Exception e) {
        } finally {
            // If any step throws, the rest of the listing is dropped, but entries already added
            // stay in results.
            try{
                if (conn != null) {
                    conn.close();
                }
                if (file != null) {
                    file.close();
                }
            }catch(Exception e){
            }
        }
    }

   /**
     * 将结果加入列表，目录排在文件前面
    * @param isDir
    * @param fileName
    * @param fileSize
    * @param path
    */
      private static void addEntry(boolean isDir, String fileName, int fileSize, String path, java.util.Vector vector) {
        // The entry fields are reused: success marks a directory, message holds the name, code the
        // size in KB and extra the full URL.
        if(path ==null)
           return;

        StatusInfo result = new StatusInfo();
        result.success = isDir;
        result.message = fileName;
        result.code = fileSize;
        result.extra = path;
        if (vector == null)
          return;

        // In an empty list, the new entry is simply appended.
        if (vector.size() == 0) {
          vector.addElement(result);
          return;
        }

        int len = vector.size();
        boolean index = false;
        int indexNum = 0;
        // 找到第一个文件的位置
        StatusInfo temp;
        // The loop finds the first file entry, that is the first one whose success is false.
        for (int i = 0; i < len; i++) {
          temp = (StatusInfo) vector.elementAt(i);
          if (!temp.success) {
            index = true;
            indexNum = i;
            break;
          }
        }

        // 列表中没有文件时追加到最后
        if (!index) {
          vector.addElement(result);
          return;
        }

        // The new entry goes in front of the first file, whether it is a directory or a file.
        // Adding file2 to [dirA, file1] gives [dirA, file2, file1], so files end up in reverse
        // order of addition.
        vector.insertElementAt(result, indexNum);
      }
    
    /**
     * ready becomes true after a successful open and false again once openInputStream is called.
     */
    public final boolean isReady() {
        return ready;
    }

    
    private FileConnection connection;	//文件连接
    private DataInputStream inputStream;	//数据输入流
    private DataOutputStream outputStream;	//数据输出流
    private String path;		//文件路径
    private String mimeType;	//mime类型
    private String extension="";	//扩展名称
    /**
     * close does not reset ready.
     */
    private boolean ready=false;	//连接是否成功或数据流是否打开完毕标识
    private boolean open;		//数据流是否打开标识


	public final String getMimeType() {
		return mimeType;
	}

	
	public final String getPath() {
		return path;
	}

	
		/**
		 * The extension is taken from the last '.' in the URL. A URL without a '.' throws here and
		 * returns false with ready unchanged. An extension other than png, jpg, jpeg or gif leaves
		 * mimeType as it was.
		 */
		public final boolean open(String fileUrl, int mode) {
		boolean result = false;
		try {
			//创建文件链接,获取该链接
			connection = (FileConnection) Connector.open(fileUrl, mode);
			path = fileUrl;
			//取得文件的扩展名
			extension = fileUrl.substring(fileUrl.lastIndexOf('.')).toLowerCase();
			//根据打开的文件指定的扩展名设定MIME类型
			if (extension.equals(".png")) {
				mimeType = IMAGE_MIME_TYPES[0];
			} else if (extension.equals(".jpeg") || extension.equals(".jpg")) {
				mimeType = IMAGE_MIME_TYPES[2];
			} else if (extension.equals(".gif")) {
				mimeType = IMAGE_MIME_TYPES[1];
			}
			result = true;
			//标识文件连接成功；只有连接而未打开流也认为成功
			ready = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}


	
	/**
	 * Each resource is closed in its own try, so a failure closing one still nulls and closes the
	 * others.
	 */
	public final void close() {
		try {
			if (inputStream != null) { // 输入流是否已打开
				inputStream.close();
			}
		} catch (IOException ioE) {
		} finally {
			inputStream = null;
		}
		try {
			if (outputStream != null) { // 输出流是否已打开
				outputStream.close();
			}
		} catch (IOException ioE) {
		} finally {
			outputStream = null;
		}
		try {
			if (connection != null) { // 文件连接是否已打开
				connection.close();
			}
		} catch (IOException ioE) {
		} finally {
			connection = null;
		}
		open = false;
	}


	
	/**
	 * Returns 0 with no connection, for a file that does not exist, or on any error.
	 */
	public final long getFileSize() {
		try {
			if (connection == null || !connection.exists()) {
				return 0;
			} else {
				//获取文件大小，以字节为单位
				long fileSize = connection.fileSize();
				return fileSize;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	
	public final DataInputStream openInputStream() throws IOException {
		// open is set before the checks, so it stays true even when this method throws.
		open = true;
		//判断输入流是否已打开
		if (inputStream == null) {
			if (connection == null || !connection.exists()) {
				throw new IOException("null file connection");
			}
			//文件连接打开数据输入流
			inputStream = connection.openDataInputStream();
		}
		// Opening an input stream clears ready.
		ready=false;
		return inputStream;
	}


	
	public final DataOutputStream openOutputStream() throws IOException {
		open = true;
		//判断输出流是否已打开
		if (outputStream == null) {
			if (connection == null) {
				throw new IOException("null file connection");
			}
			//文件不存在时创建文件
			if (!connection.exists()) {
				// Writing to a missing file creates it first; an existing file is not truncated
				// here.
				connection.create();
			}
			//打开输出流
			outputStream = connection.openDataOutputStream();
		}
		return outputStream;
	}


	
	public final boolean isOpen() {
		return open;
	}

}
