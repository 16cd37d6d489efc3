/*
 * Draws a focusable text field with an optional prefix column, icon, label tag, wrapped text or
 * hint, and right-aligned options, inside a filled box or an image frame. Setters that change
 * geometry call layout(), which computes every offset relative to left and top and wraps text to
 * maxLines; paint only reads those results. layout does nothing while width is 0, so setWidth is
 * what makes earlier settings take effect. Editing is handed off: key 21, or a tap on an already
 * focused box, passes the box to the handler's visit or opens an InputTextBox screen holding this
 * box. setText trims and masks the new value and lays out again.
 */
package app.ui2;

import parser.PatternMatcher;
import app.render.Graphics2;
import app.render.TextUtil;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.platform.AppPlatform;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class InputBox extends FocusableItem {
   /**
    * Lines shown before the last one is ellipsized; layout also sizes the height from it, and it
    * must be at least 1 once text overflows.
    */
   private int maxLines = 1;
   private int lineGap = 3;
   private int focusColor;
   private int borderColor;
   private int hintColor;
   private int textColor;
   private int labelColor;
   private int labelBgColor;
   /**
    * These offsets are relative to left and top and are written only by layout.
    */
   private int contentX;
   private int contentWidth;
   private int totalHeight;
   private int textX;
   private int textY;
   private int hintX;
   private int hintY;
   private int labelX;
   private int labelY;
   private int labelWidth;
   private int labelHeight;
   private int prefixX;
   private int prefixY;
   /**
    * Left edge of each option, placed right to left from the right padding.
    */
   private int optionX[];
   /**
    * May be shorter than options; paint uses color 0 for the rest.
    */
   private int[] optionColors;
   private int iconX;
   private int alignment = 1;
   private int rightWidth;
   private int padLeft;
   private int padRight;
   /**
    * Hides only the options; text, hint and border are still drawn.
    */
   private boolean hidden;
   private boolean multiline = false;
   private boolean editable = false;
   private boolean dirty = false;
   private String hint = "";
   private String tip = "";
   private String prefix = "";
   private String label = "";
   private String text = "";
   /**
    * One '*' per character, rebuilt by setText only when constraints is PASSWORD.
    */
   private String maskedText = "";
   private String[] textLines;
   private String[] hintLines;
   private String suffix = "";
   private String placeholder = "";
   private String[] options;
   private String[] items;
   /**
    * Snapshot taken by saveText and compared by isTextChanged; starts empty.
    */
   private String savedText = "";
   private String initialInputMode;
   private String dialogTitle;
   private String okText = "\u786e\u5b9a";
   private String backText = "\u8fd4\u56de";
   private int minLength = 0;
   private int maxLength = 999;
   /**
    * Drawn at the left of the content area, with the text shifted right by its width.
    */
   private Image icon5;
   private int constraints = 0;
   private int scrollY;
   private ItemFilter listener;
   /**
    * Name prefix of frame images; layout appends "center.png" to find the frame height.
    */
   public String imagePath;
   public String focusImagePath;
   public boolean showBorder = true;

   public InputBox() {
      this.focusable = true;
   }

   public final int getTotalHeight() {
      return this.totalHeight;
   }

   /**
    * All positions come from layout, so geometry must change through a setter that calls layout
    * before painting.
    */
   public final void paint(Graphics2 g) {
      g.setClip(this.left, this.top, this.width, this.height);
      // With no image path, only the content column is filled, not the prefix or option area.
      if (this.imagePath == null && this.focusImagePath == null) {
         g.setColor(this.bgColor);
         g.fillRect(this.left + this.contentX, this.top, this.contentWidth, this.totalHeight);
      } else {
         this.paintFrame(g, this.focused ? this.focusImagePath : this.imagePath);
      }

      if (this.prefix.length() > 0) {
         g.setColor(this.fgColor);
         g.drawString(this.prefix, this.left + this.prefixX, this.top + this.prefixY, 20);
      }

      if (this.icon5 != null) {
         g.drawImage(this.icon5, this.left + this.iconX, this.top + (this.height - this.icon5.getHeight() >> 1), 20);
      }

      if (this.label.length() > 0) {
         g.setColor(this.labelBgColor);
         g.fillRect(this.left + this.labelX - 6, this.top, this.labelWidth, this.labelHeight);
         g.setColor(this.labelColor);
         g.drawString(this.label, this.left + this.labelX, this.top + this.labelY, 20);
      }

      int lineX = this.left + this.textX;
      int lineY = this.top + this.textY;
      if (this.text.length() > 0) {
         g.setColor(this.textColor);

         // Each line steps down by font height plus lineGap.
         for(int line = 0; line < this.textLines.length; ++line) {
            g.drawString(this.textLines[line], lineX, lineY, 20);
            lineY += GameCanvas.getFontHeight() + this.lineGap;
         }
      } else if (this.hint.length() > 0 && this.hintLines != null) {
         g.setColor(this.hintColor);

         for(int line = 0; line < this.hintLines.length; ++line) {
            g.drawString(this.hintLines[line], this.left + this.hintX, this.top + this.hintY + line * (GameCanvas.getFontHeight() + this.lineGap), 20);
         }
      }

      // optionX must be at least as long as options. An option beyond the end of optionColors is
      // drawn with color 0, the same as a freshly allocated color array.
      if (!this.hidden && this.options != null) {
         for(int i = 0; i < this.options.length; ++i) {
            if (this.options[i] != null) {
               g.setColor(i < this.optionColors.length ? this.optionColors[i] : 0);
               g.drawString(this.options[i], this.left + this.optionX[i], this.top + this.getPaddingTop(), 20);
            }
         }
      }

      if (this.showBorder) {
         if (this.focused) {
            g.setColor(this.focusColor);
            // A focused box gets a second rectangle inset by one pixel, giving a two-pixel border.
            g.drawRect(this.left + this.contentX, this.top, this.contentWidth - 1, this.totalHeight - 1);
            g.drawRect(this.left + this.contentX + 1, this.top + 1, this.contentWidth - 3, this.totalHeight - 3);
         } else {
            g.setColor(this.borderColor);
            g.drawRect(this.left + this.contentX, this.top, this.contentWidth - 1, this.totalHeight - 1);
         }
      }

      g.resetClip();
   }

   public final String getText() {
      return this.text;
   }

   /**
    * Null and unchanged values are ignored, so no layout runs for them.
    */
   public final void setText(String value) {
      if (value != null && !this.text.equals(value)) {
         this.text = value;
         this.text = TextUtil.replaceChar(this.text, (char)12288);
         if (this.text.length() > 0) {
            // strip leading and trailing whitespace
            PatternMatcher matcher;
            if ((matcher = new PatternMatcher("^\\s*((.*(\\S))?)\\s*$")).matches(this.text)) {
               this.text = matcher.group(1);
            }
         }

         // Keeps text non-null if the matcher's group yields null, because paint and layout call
         // length() on it.
         if (this.text == null) {
            this.text = "";
         }

         // masked input mode shows one '*' per character
         if (this.constraints == TextField.PASSWORD) {
            StringBuffer mask = new StringBuffer();

            for(int i = 0; i < this.text.length(); ++i) {
               mask.append('*');
            }

            this.maskedText = mask.toString();
         }

         // Rewraps the new text, or the mask, to the current width.
         this.layout();
      }
   }

   /**
    * Null or empty values are ignored, so the label cannot be cleared; layout is not rerun here,
    * so label geometry updates at the next setter that calls it.
    */
   public final void setLabel(String value) {
      if (value != null && value.length() > 0) {
         this.label = value;
      }
   }

   public final void setPrefix(String value) {
      if (value != null && value.length() > 0) {
         this.prefix = value;
         this.layout();
      }
   }

   public final void setName(String value) {
      // Stores the value in tip, which getName returns.
      this.tip = value;
   }

   public final String getName() {
      return this.tip;
   }

   public final void setHint(String value) {
      if (value != null && value.length() > 0) {
         this.hint = value;
         this.layout();
      }
   }

   public final void setMaxLines(int value) {
      this.maxLines = value;
      this.layout();
   }

   public final void setFocusColor(int color) {
      this.focusColor = color;
   }

   public final void setBorderColor(int color) {
      this.borderColor = color;
   }

   public final void setHintColor(int color) {
      this.hintColor = color;
   }

   public final void setLabelColor(int color) {
      this.labelColor = color;
   }

   public final void setLabelBgColor(int color) {
      this.labelBgColor = color;
   }

   /**
    * Null or empty values keep the previous array; positions are reallocated, while colors set
    * earlier are kept.
    */
   public final void setOptions(String[] values) {
      if (values != null && values.length > 0) {
         this.options = values;
      }

      this.optionX = new int[this.options.length];
      if (this.optionColors == null) {
         this.optionColors = new int[this.options.length];
      }

      this.layout();
   }

   public final void setOptionColors(int[] colors) {
      this.optionColors = colors;
   }

   public final void setIcon3(Image image) {
      this.icon5 = image;
      this.layout();
   }

   public final void setRightWidth(int value) {
      this.rightWidth = value;
      this.layout();
   }

   /**
    * Only 1 to 3 are accepted and they place the prefix within the rightWidth column: with a
    * 4-pixel left padding, rightWidth 80 and a 40-pixel prefix, 1 gives x 4, 2 gives 4 + 20 = 24,
    * and 3 gives 4 + 80 - 40 - 6 = 38.
    */
   public final void setAlignment(int value) {
      if (value != this.alignment && value <= 3 && value > 0) {
         this.alignment = value;
         this.layout();
      }
   }

   public final void setLineGap(int value) {
      this.lineGap = value;
   }

   public final void setConstraints(int constraints) {
      this.constraints = constraints;
   }

   /**
    * Height is derived in layout from maxLines, paddings and images, so a requested height is
    * ignored.
    */
   public final void setHeight(int value) {
   }

   /**
    * Until this sets a nonzero width, layout returns without computing anything.
    */
   public final void setWidth(int value) {
      super.setWidth(value);
      this.layout();
   }

   public final void setListener(ItemFilter filter) {
      this.listener = filter;
   }

   /**
    * Key 21 opens editing, either through the handler or through a new InputTextBox screen that
    * is given the current screen to return to. Keys 3 to 6 go to the listener, 11 and 17 are
    * consumed, and everything else is passed on.
    */
   public final boolean handleKey(int key) {
      if (key == 21) {
         if (this.handler != null) {
            this.handler.visit(this);
         } else {
            Object screen = AppPlatform.display.getCurrent();
            screen = new InputTextBox(this.getDialogTitle(), this.constraints, this.maxLength, this, (Displayable)screen, this.initialInputMode, this.okText, this.backText);
            AppPlatform.display.setCurrent((Displayable)screen);
         }

         return true;
      } else if (key != 3 && key != 4 && key != 5 && key != 6) {
         return key == 11 || key == 17;
      } else {
         return this.listener != null ? this.listener.accept(this) : false;
      }
   }

   /**
    * A first tap on an unfocused box only focuses it; a second tap opens editing the same way as
    * key 21. Outside the content box, a focused box defers to the listener. Edges are excluded.
    */
   public final boolean handlePointer(int px, int py) {
      if (px > this.left + this.contentX && px < this.left + this.contentX + this.contentWidth && py > this.top && py < this.top + this.totalHeight) {
         if (!this.focused) {
            this.focused = true;
            return true;
         }

         if (this.handler != null) {
            this.handler.visit(this);
         } else {
            Object screen = AppPlatform.display.getCurrent();
            screen = new InputTextBox(this.getDialogTitle(), this.constraints, this.maxLength, this, (Displayable)screen, this.initialInputMode, this.okText, this.backText);
            AppPlatform.display.setCurrent((Displayable)screen);
         }

         return true;
      } else if (this.focused && this.listener != null) {
         return this.listener.accept(this);
      }

      return false;
   }

   public final void setHidden(boolean value) {
      this.hidden = value;
   }

   /**
    * Computes options, prefix, content box, icon, label, text and hint positions in that order,
    * since each later step reads offsets set by earlier ones.
    */
   private void layout() {
      if (this.width != 0) {
         this.contentX = 0;
         int optionsWidth = 0;
         // Options run right to left with a 6-pixel gap: width 200, right padding 4 and widths 10
         // and 20 give optionX 186 and 160, leaving optionsWidth 42 including the trailing gap.
         if (this.options != null && this.options.length > 0) {
            for(int i = 0; i < this.options.length; ++i) {
               if (this.options[i] != null) {
                  optionsWidth += this.font.stringWidth(this.options[i]);
               }

               this.optionX[i] = this.width - this.getPaddingRight() - optionsWidth;
               optionsWidth += 6;
            }
         }

         if (this.prefix.length() > 0) {
            if (this.rightWidth > 0) {
               if (this.alignment == 1) {
                  this.prefixX = this.getPaddingLeft();
               } else if (this.alignment == 3) {
                  this.prefixX = this.getPaddingLeft() + this.rightWidth - this.font.stringWidth(this.prefix) - 6;
               } else if (this.alignment == 2) {
                  this.prefixX = this.getPaddingLeft() + (this.rightWidth - this.font.stringWidth(this.prefix) >> 1);
               }

               // With rightWidth set, the content starts after a fixed column that holds the
               // prefix; otherwise it starts right after the prefix text.
               this.contentX = this.getPaddingLeft() + this.rightWidth;
            } else {
               this.prefixX = this.getPaddingLeft();
               this.contentX = this.prefixX + this.font.stringWidth(this.prefix);
            }

            this.prefixY = this.getPaddingTop();
         } else if (this.rightWidth > 0) {
            this.contentX = this.getPaddingLeft() + this.rightWidth;
         } else {
            this.contentX = this.getPaddingLeft();
         }

         this.scrollY = 0;
         // The content box fills what remains between the prefix column and the options.
         this.contentWidth = this.width - this.contentX - this.getPaddingRight() - optionsWidth;
         this.totalHeight = this.height;
         int minHeight = 0;
         // Text is inset 6 pixels inside the content box.
         this.textX = this.contentX + 6;
         if (this.icon5 != null) {
            minHeight = this.icon5.getHeight();
            this.iconX = this.contentX;
            this.textX += this.icon5.getWidth();
         }

         if (this.imagePath != null) {
            Image frame = ImageCache.openImage((new StringBuffer()).append(this.imagePath).append("center.png").toString());
            minHeight = frame.getHeight();
         }

         // Sized for maxLines lines without a trailing gap: 2 lines of a 12-pixel font, gap 3 and
         // paddings 2 and 2 give 2 * 15 - 3 + 4 = 31, unless the icon or frame is taller.
         this.totalHeight = this.height = Math.max(minHeight, this.maxLines * (GameCanvas.getFontHeight() + this.lineGap) - this.lineGap + this.getPaddingTop() + this.getPaddingBottom());
         if (this.imagePath != null) {
            // With a frame, height follows the frame image while totalHeight keeps the value used
            // for fill and border.
            this.height = ImageCache.openImage((new StringBuffer()).append(this.imagePath).append("center.png").toString()).getHeight();
         }

         if (this.label.length() > 0) {
            this.labelX = this.textX;
            // Shift binds looser than minus, so the label is centered as (totalHeight -
            // fontHeight) / 2.
            this.labelY = this.totalHeight - GameCanvas.getFontHeight() >> 1;
            // The tag spans 6 pixels on each side of the label, less one, and pushes the text
            // right by its width.
            this.labelWidth = this.font.stringWidth(this.label) + 12 - 1;
            this.labelHeight = this.totalHeight;
            this.textX += this.labelWidth;
         }

         if (this.text.length() > 0) {
            // The width available for text is reduced by the options and by 6 + 6 + 2 pixels of
            // inner padding, and clamped at 0 so wrapping never gets a negative width.
            int textWidth = this.width - this.getPaddingRight() - optionsWidth - this.textX - 6 - 6 - 2;
            if (textWidth < 0) {
               textWidth = 0;
            }

            // Wraps the masked string in PASSWORD mode so wrapping matches what is drawn.
            this.textLines = TextUtil.wrapText(this.constraints == TextField.PASSWORD ? this.maskedText : this.text, textWidth, this.font);
            if (this.textLines.length > this.maxLines) {
               this.textLines = this.ellipsizeLast(this.textLines);
            }
         }

         // Centers one line in the taller of the icon or frame and one padded line: a 12-pixel
         // font with paddings 2 and 2 and no icon gives (16 - 12) / 2 = 2.
         this.textY = Math.max(minHeight, GameCanvas.getFontHeight() + this.getPaddingTop() + this.getPaddingBottom()) - GameCanvas.getFontHeight() >> 1;
         if (this.hint != null && this.hint.length() > 0) {
            // Hint wraps to the content box less the 6-pixel inset on each side, not to the text
            // width used above.
            this.hintLines = TextUtil.wrapText(this.hint, this.contentWidth - 6 - 6, this.font);
            if (this.hintLines.length > this.maxLines) {
               this.hintLines = this.ellipsizeLast(this.hintLines);
            }
         }

         this.hintX = this.textX;
         this.hintY = this.textY;
      }
   }

   // keeps the first maxLines lines and ends the last one with "..."
   private String[] ellipsizeLast(String[] lines) {
      // Called only when lines has more than maxLines entries, so the copy stays in range.
      String[] result = new String[this.maxLines];
      System.arraycopy(lines, 0, result, 0, this.maxLines);
      int ellipsisWidth = this.font.stringWidth("...");
      String last = result[this.maxLines - 1];
      int end = last.length();

      int tailWidth;
      // Removes characters from the end until the removed tail is at least as wide as "...": with
      // 4-pixel characters and a 9-pixel ellipsis, "abcdef" drops "def" and becomes "abc...".
      for(tailWidth = 0; tailWidth < ellipsisWidth && end > 0; --end) {
         tailWidth = this.font.stringWidth(last.substring(end - 1));
      }

      String shortened = (new StringBuffer()).append(last.substring(0, end)).append("...").toString();
      result[this.maxLines - 1] = shortened;
      return result;
   }

   public final void setInitialInputMode(String value) {
      this.initialInputMode = value;
   }

   public final int getMinLength() {
      return this.minLength;
   }

   public final void setMinLength(int value) {
      this.minLength = value;
   }

   public final int getMaxLength() {
      return this.maxLength;
   }

   public final void setMaxLength(int value) {
      this.maxLength = value;
   }

   public final void setPadLeft(int value) {
      this.padLeft = value;
   }

   public final int getPadLeft() {
      return this.padLeft;
   }

   public final void setPadRight(int value) {
      this.padRight = value;
   }

   public final int getPadRight() {
      return this.padRight;
   }

   public final void markDirty(boolean value) {
      this.dirty = true;
   }

   public final boolean isDirty() {
      return this.dirty;
   }

   public final String getSuffix() {
      return this.suffix;
   }

   public final void setSuffix(String value) {
      this.suffix = value;
   }

   public final String getPlaceholder() {
      return this.placeholder;
   }

   public final void setPlaceholder(String value) {
      this.placeholder = value;
   }

   public final boolean isMultiline() {
      return this.multiline;
   }

   public final void setMultiline(boolean value) {
      this.multiline = value;
   }

   public final void setEditable(boolean value) {
      this.editable = value;
   }

   public final boolean isEditable() {
      return this.editable;
   }

   public final String[] getItems() {
      return this.items;
   }

   public final void setItems(String[] values) {
      this.items = values;
   }

   /**
    * Inverts the listener's answer; with no listener the box is selectable.
    */
   public final boolean isSelectable() {
      return this.listener != null ? !this.listener.accept(this) : true;
   }

   public final void saveText() {
      this.savedText = this.text;
   }

   /**
    * Compares against the snapshot from saveText, which is empty until saveText is first called.
    */
   public final boolean isTextChanged() {
      return !this.savedText.equals(this.text);
   }

   public final void setDialogTitle(String value) {
      this.dialogTitle = value;
   }

   private String getDialogTitle() {
      // Falls back to the prefix when no dialog title was set.
      return this.dialogTitle == null ? this.prefix : this.dialogTitle;
   }

   /**
    * Sets foreground, text and focus colors; border, hint and label colors keep their values.
    */
   public final void applyTheme() {
      this.setFgColor(7105644);
      this.textColor = 16550063;
      this.focusColor = 15087987;
   }
}
