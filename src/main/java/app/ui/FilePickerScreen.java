package app.ui;

import java.util.Hashtable;
import java.util.Vector;

import app.UiStrings;
import app.Commands;
import app.render.FileBrowser;
import app.ui2.ScreenWrapper;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.ScrollBar;
import app.ui2.WidgetFactory;
import app.widget.Container;
import app.widget.GameCanvas;
import app.forum.ui.FileItem;
import app.event.DataModel;
import com.oblalor.business.model.StatusInfo;
import app.core.Dispatcher;

public final class FilePickerScreen extends BaseScreen implements ComponentVisitor {
    /**
     * Holds the folders opened so far, deepest last. It is read from the file_paths attribute only
     * while it is still null, and the same Vector is put back under file_paths when a file is
     * chosen.
     */
    private Vector selectedPaths;
    /**
     * Rebuilt on every setActive. Its first element is the entry that visit treats as the way up.
     */
    private Vector rootEntries;
    private FileBrowser fileBrowser;
    private ScrollBar contentPanel;
    private FormScreen fileList;
    
    public FilePickerScreen(int id, Dispatcher manager) {
        super(id, manager);
        this.headerImage.setText("文件选择");
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScrollBar createBody() {
        this.contentPanel =
                (ScrollBar) WidgetFactory.createWidget(Commands.FORM_PANEL);
        this.contentPanel.setBounds2(0, this.headerImage.getHeight2(),
                GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                        - this.headerImage.getHeight2()
                        - this.footerBar.getHeight2());
        this.fileList = (FormScreen) WidgetFactory.createWidget(Commands.FORM);
        this.fileList.setBounds2(0, this.headerImage.getHeight2(),
                GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()
                        - this.headerImage.getHeight2()
                        - this.footerBar.getHeight2());
        this.fileList.setWidth(this.contentWidth());
        this.fileList.setHandler((ComponentVisitor) this);
        this.contentPanel.addChild((Container) this.fileList);
        this.contentPanel.scrollTo(0);
        layout();
        return this.contentPanel;
    }

    public final void setActive(boolean refresh) {
        this.dirty = refresh;
        Object obj;
        if (this.selectedPaths == null) {
            obj = this.attributes.get("file_paths");
            if (obj != null) {
                this.selectedPaths = (Vector) obj;
            } else {
                this.selectedPaths = new Vector();
            }
        }
        this.rootEntries = new Vector();
        // StatusInfo fields are reused here: success marks a folder, message is the name, code is
        // the size and extra is the path.
        StatusInfo n = new StatusInfo();
        n.success = true;
        n.message = "...";
        n.code = 0;
        n.extra = "file:///";
        this.rootEntries.addElement(n);
        this.fileBrowser = new FileBrowser(this.rootEntries);
        // An empty stack lists the roots; otherwise the last pushed path is listed.
        if (this.selectedPaths.size() == 0) {
            this.fileBrowser.scanRoots();
        } else {
            String oldParam = (String) this.selectedPaths
                    .elementAt(this.selectedPaths.size() - 1);
            this.fileBrowser.scanDirectory(oldParam);
        }
        // The entries are shown at once, with no request and a null data model.
        onDataReceived(this.rootEntries, null);
    }

    public final void onDataReceived(Object data, DataModel dataModel) {
    	Hashtable m;
    	StatusInfo entity;
    	Hashtable host;
        Vector v2 = (Vector) data;
        Vector v = new Vector();
        // Row 0 is a map of type 7. Each entry after it becomes a map of is_folder, file_name,
        // file_size and file_path.
        m = new Hashtable();
        m.put("type", new Integer(7));
        v.addElement(m);
        for (int i = 0; i < v2.size(); i++) {
            entity = (StatusInfo) v2.elementAt(i);
            host = new Hashtable();
            host.put("is_folder", new Boolean(entity.success));
            host.put("file_name", entity.message);
            host.put("file_size", new Integer(entity.code));
            host.put("file_path", entity.extra);
            v.addElement(host);
        }
        // dirty goes to loadItems and is then cleared, so only the first load after a refresh sees
        // true.
        this.fileList.loadItems(v, this.dirty);
        this.dirty = false;
        focusManager.focusIndex(0);
        layout();
        this.contentPanel.scrollTo(0);
        this.dispatcher.repaint();
    }

    public final void visit(FocusableItem item) {
        FileItem section;
        Object obj;
        if (item instanceof FileItem) {
            section = (FileItem) item;
            String url = section.getPath();
            boolean isDir = section.isFolder();
            if (url.equals("file:///")) {
                int idx = this.selectedPaths.size();
                if (idx <= 0) {
                    this.dispatcher.getNavigator().popScreen();
                    return;
                }
                this.selectedPaths.removeElementAt(idx - 1);
                setActive(false);
            } else {
                // A folder is pushed onto the stack and its contents are listed.
                if (isDir) {
                    this.selectedPaths.addElement(url);
                    setActive(false);
                    return;
                }
                String path = section.getPath();
                String name = section.getName2();
                int size = section.getSize();
                // A size of 250 is refused with a message telling the user to choose an image
                // under 200K, and the picker stays open. A size of exactly 200 is accepted.
                if (size > 200) {
                    super.showMessage("文件过大!\n"
                            + "请选择小于200K的图片");
                    return;
                }
                this.attributes.put("file_path", path);
                this.attributes.put("file_name", name);
                this.attributes.put("file_paths", this.selectedPaths);
                obj = this.attributes.get("file_into_type");
                String type;
                // Only a String file_into_type equal to friend_modify_photo opens screen 41 with
                // the attributes. Any other type, or none at all, just pops the screen.
                if (obj != null && obj instanceof String) {
                    type = (String) obj;
                    if (!type.equals("friend_modify_photo")) {
                        this.dispatcher.getNavigator().popScreen();
                        return;
                    }
                    this.dispatcher.getNavigator().showScreenWithData(
                            41, this.attributes, false, true);
                } else {
                    this.dispatcher.getNavigator().popScreen();
                }
            }
        }
    }

    public final ScreenWrapper createMenu() {
        return null;
    }

    /**
     * Action 1 is consumed. Action 2 empties the folder stack and pops the screen, so the next
     * setActive on this instance lists the roots. Other actions return false.
     */
    protected final boolean handleAction(int key) {
        if (key == 1) {
            return true;
        }
        if (key == 2) {
            this.selectedPaths.removeAllElements();
            this.dispatcher.getNavigator().popScreen();
            return true;
        }
        return false;
    }
    
    public final boolean onAction(int action) {
        return false;
    }
  
}
